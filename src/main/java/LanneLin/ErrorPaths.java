package LanneLin;

import java.util.ArrayList;

/**
 * Where a reply carries its error: the paths of the messages and of the code. Handed a reply's
 * values (onParts), it keeps those at these paths; extractError then gives them as one error.
 */
public class ErrorPaths implements ResponseCallback {

    private final String[] messagePaths;
    private final String[] codePaths;
    private final ArrayList<String> messages = new ArrayList<String>();
    private String code;

    /**
     * @param otherPaths six further path lists the Shopify replies leave null; not read
     */
    public ErrorPaths(String[] messagePaths, String[] codePaths, String[]... otherPaths) {
        this.messagePaths = messagePaths;
        this.codePaths = codePaths;
    }

    @Override
    public void onParts(ArrayList<ResponsePart> parts) {
        for (ResponsePart part : parts) {
            if (ConnectorUtils.contains(messagePaths, part.path, true) && !ConnectorUtils.isEmpty(part.value))
                messages.add(part.value);
            else if (code == null && ConnectorUtils.contains(codePaths, part.path, true))
                code = part.value;
        }
    }

    @Override
    public void onComplete(ExecutionContext context) {
    }

    /**
     * The messages found, joined by ", ", with the first code found; null when there was none.
     */
    public ApiException extractError() {
        return messages.isEmpty() ? null : new ApiException(code, ConnectorUtils.join(", ", messages));
    }

    public ApiException getError() {
        return extractError();
    }
}
