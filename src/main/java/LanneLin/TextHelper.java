package LanneLin;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Text helpers of the HTTP feed caller.
 */
class TextHelper {
    private TextHelper() {
    }

    /** The parameters as a form body, name=value pairs joined by "&", UTF-8 URL-encoded. */
    static String encodeParameters(FeedParameters parameters) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(ConnectorUtils.coalesce(p.getValue(), ""), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** The host of the URL, or "" when it has none or is not a URL. */
    static String getHost(String url) {
        try {
            String host = new URI(url).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    /** The number, or 0 when the text is not one. */
    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean isEmpty(String s) {
        return ConnectorUtils.isEmpty(s);
    }
}
