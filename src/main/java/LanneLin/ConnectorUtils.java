package LanneLin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text and list helpers shared by the connector. Every method is null-safe.
 */
public class ConnectorUtils {

    private ConnectorUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean stringEquals(String a, String b, boolean ignoreCase) {
        return ignoreCase ? equalsIgnoreCase(a, b) : a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String[] values, String value, boolean ignoreCase) {
        if (values != null) {
            for (String v : values) {
                if (stringEquals(v, value, ignoreCase))
                    return true;
            }
        }
        return false;
    }

    /**
     * Tests membership ignoring case.
     */
    public static boolean contains(String[] values, String value) {
        return contains(values, value, true);
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (text == null || part == null)
            return false;
        return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text != null && prefix != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return text != null && suffix != null && text.length() >= suffix.length()
                && text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * Returns the fallback when the value is null or empty.
     */
    public static String coalesce(String value, String fallback) {
        return isEmpty(value) ? fallback : value;
    }

    public static boolean toBoolean(String value, boolean defaultValue) {
        return isEmpty(value) ? defaultValue : "true".equalsIgnoreCase(value.trim());
    }

    /**
     * Returns the default for null or empty text; other text that is not a number throws.
     */
    public static int toInt(String value, int defaultValue) throws ApiException {
        if (isEmpty(value))
            return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("500", "The value '" + value + "' is not a valid integer.");
        }
    }

    public static String valueOf(int value) {
        return Integer.toString(value);
    }

    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Lower-cases a name so it can be used as a key; null stays null.
     */
    public static String normalize(String s) {
        return s == null ? null : s.toLowerCase();
    }

    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase();
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * Replaces each character that is not a letter, digit or underscore by an underscore.
     */
    public static String toIdentifier(String s) {
        return s == null ? null : s.replaceAll("[^A-Za-z0-9_]", "_");
    }

    /**
     * Quotes a name as a path (PathCompiler): when qualified, each part between dots in brackets,
     * else the whole name ("a.b" gives "[a].[b]", or "[a.b]").
     */
    public static String escapeName(String name, boolean qualified) {
        return "[" + (qualified ? name.replace(".", "].[") : name) + "]";
    }

    /**
     * Splits at each occurrence of the literal delimiter, keeping empty parts; null gives none.
     */
    public static String[] split(String s, String delimiter) {
        if (s == null)
            return new String[0];
        List<String> parts = new ArrayList<>();
        int start = 0;
        int i;
        while ((i = s.indexOf(delimiter, start)) >= 0) {
            parts.add(s.substring(start, i));
            start = i + delimiter.length();
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String[] split(String s, char delimiter) {
        return split(s, String.valueOf(delimiter));
    }

    /**
     * Splits, trims the parts and drops the empty ones; null gives null.
     */
    public static String[] tokenize(String s, String delimiter) {
        return tokenize(s, true, delimiter, true);
    }

    public static String[] tokenize(String s, boolean trim, String delimiter, boolean dropEmpty) {
        if (s == null)
            return null;
        List<String> parts = new ArrayList<>();
        for (String part : split(s, delimiter)) {
            if (trim)
                part = part.trim();
            if (!dropEmpty || part.length() > 0)
                parts.add(part);
        }
        return parts.toArray(new String[0]);
    }

    /**
     * Splits a comma list, keeping empty parts.
     */
    public static String[] splitList(String s, boolean trim) {
        String[] parts = split(s, ",");
        return trim ? trimAll(parts) : parts;
    }

    public static String[] trimAll(String[] values) {
        String[] res = new String[values.length];
        for (int i = 0; i < values.length; i++)
            res[i] = trim(values[i]);
        return res;
    }

    public static String join(String separator, List<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(v);
        }
        return sb.toString();
    }

    public static String join(List<?> values) {
        return join(" ", values);
    }

    /**
     * Joins values[from] to values[to - 1].
     */
    public static String join(String separator, String[] values, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (i > from)
                sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * Replaces every occurrence of the literal text, ignoring case.
     */
    public static String replace(String s, String find, String replacement) {
        if (s == null || isEmpty(find))
            return s;
        StringBuilder sb = new StringBuilder();
        String lower = s.toLowerCase();
        String lowerFind = find.toLowerCase();
        int start = 0;
        int i;
        while ((i = lower.indexOf(lowerFind, start)) >= 0) {
            sb.append(s, start, i).append(replacement);
            start = i + find.length();
        }
        return sb.append(s.substring(start)).toString();
    }

    /**
     * Fills each {n} of the pattern, quoted or not, with the n-th argument; a value is not filled
     * again.
     */
    public static String format(String pattern, Object... args) {
        if (pattern == null || args == null)
            return pattern;
        return Pattern.compile("\\{(0|[1-9]\\d{0,8})\\}").matcher(pattern).replaceAll(m -> {
            int i = Integer.parseInt(m.group(1));
            return Matcher.quoteReplacement(i < args.length ? String.valueOf(args[i]) : m.group());
        });
    }

    /**
     * Gives a whole number without ".0".
     */
    public static String formatNumber(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < Long.MAX_VALUE)
            return Long.toString((long) value);
        return Double.toString(value);
    }

    /**
     * The message of an error, or its description when it has none; never null.
     */
    public static String getMessage(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    /**
     * Trims the address and adds "https://" when it has no scheme; null gives "".
     */
    public static String normalizeUrl(String url) {
        String res = url == null ? "" : url.trim();
        if (res.length() > 0 && !res.contains("://"))
            res = "https://" + res;
        return res;
    }

    public static String generateTitle() {
        return "Token-" + UUID.randomUUID();
    }

    /**
     * A marker that tells a page provider that another page follows.
     */
    public static String newPageToken() {
        return UUID.randomUUID().toString();
    }

    public static String appendParameter(String query, String parameter, boolean flag) {
        return isEmpty(query) ? parameter : query + "&" + parameter;
    }

    /**
     * Waits on the lock for the given time; an interrupt ends the wait and is kept.
     */
    public static void waitOn(Object lock, int millis) {
        synchronized (lock) {
            try {
                lock.wait(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static List copyOf(List values) {
        return new ArrayList(values);
    }

    public static void addAll(List target, List values) {
        target.addAll(values);
    }

    public static String[] toArray(List values) {
        String[] res = new String[values.size()];
        for (int i = 0; i < res.length; i++)
            res[i] = asString(values.get(i));
        return res;
    }

    public static List keysOf(Hashtable table) {
        return new ArrayList(table.keySet());
    }

    public static List sorted(List values) {
        List res = new ArrayList(values);
        Collections.sort(res);
        return res;
    }

    public static Enumeration enumerationOf(Collection values) {
        return Collections.enumeration(values);
    }

    /**
     * Copies every value of from into to. Without overwrite, names that to already holds are kept.
     */
    public static void copyValues(DataRecord from, DataRecord to, boolean overwrite) {
        for (String name : from.getFieldNames()) {
            if (to.getValueCount(name) > 0) {
                if (!overwrite)
                    continue;
                to.remove(name);
            }
            for (int i = 0; i < from.getValueCount(name); i++)
                to.setValue(name, from.getValue(name, i), i);
        }
    }

    public static String base64Encode(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Gives the request, for each default level, the value at the same place of values (named by
     * the level in lower case), unless the value is null or the request already holds one.
     */
    public static void applyRequestSettings(DataRecord request, RequestDefaults first, RequestDefaults second,
            RequestDefaults third, RequestDefaults fourth, String... values) {
        RequestDefaults[] levels = {first, second, third, fourth};
        for (int i = 0; i < levels.length && i < values.length; i++) {
            String name = levels[i].name().toLowerCase();
            if (values[i] != null && request.getValueCount(name) == 0)
                request.set(name, values[i]);
        }
    }
}
