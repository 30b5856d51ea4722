package LanneLin;

/**
 * Editable text for small parsers: trimming, ranges and quote stripping in place.
 */
public class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    public void setText(String s) {
        text.setLength(0);
        if (s != null)
            text.append(s);
    }

    public String getText() {
        return text.toString();
    }

    public int length() {
        return text.length();
    }

    public void append(String s) {
        text.append(s);
    }

    public void clear() {
        text.setLength(0);
    }

    public void trim() {
        setText(getText().trim());
    }

    public boolean startsWith(String s) {
        return getText().startsWith(s);
    }

    public boolean endsWith(String s) {
        return getText().endsWith(s);
    }

    public int indexOf(String s) {
        return text.indexOf(s);
    }

    public int indexOfChar(char c) {
        return text.indexOf(String.valueOf(c));
    }

    /**
     * Removes the first count characters.
     */
    public void dropFirst(int count) {
        text.delete(0, Math.min(count, text.length()));
    }

    /**
     * Keeps only the characters from start up to, not including, end.
     */
    public void keepRange(int start, int end) {
        setText(text.substring(start, end));
    }

    /**
     * Removes the quote character from either end where it stands.
     */
    public void stripQuotes(char quote) {
        if (text.length() > 0 && text.charAt(text.length() - 1) == quote)
            text.setLength(text.length() - 1);
        if (text.length() > 0 && text.charAt(0) == quote)
            text.deleteCharAt(0);
    }

    /**
     * Compares with the text, case-sensitively.
     */
    public boolean textEquals(String s) {
        return getText().equals(s);
    }

    /**
     * Compares with the text, ignoring case.
     */
    public boolean matches(String s) {
        return getText().equalsIgnoreCase(s);
    }

    /**
     * The text as an integer, or 0 when it is not one.
     */
    public int toInt() {
        try {
            return Integer.parseInt(getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Equal to another buffer or to a String with the same text.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TextBuffer)
            return textEquals(((TextBuffer) o).getText());
        return o instanceof String && textEquals((String) o);
    }

    @Override
    public int hashCode() {
        return getText().hashCode();
    }
}
