/*
 * Stores the alert as given; isWarning and isInformational each test the level against one
 * constant, so ERROR, or any other level, makes both false.
 */
package LanneLin;

/**
 * A TLS alert: its code (the alert's name) and its level.
 */
class Message {
    public static final int INFORMATIONAL = 0;
    public static final int WARNING = 1;
    public static final int ERROR = 2;

    private final String code;
    private final int level;

    public Message(String code, int level) {
        this.code = code;
        this.level = level;
    }

    public String getCode() {
        return code;
    }

    public boolean isWarning() {
        return level == WARNING;
    }

    public boolean isInformational() {
        return level == INFORMATIONAL;
    }
}
