package LanneLin;

/**
 * An address with its display name, extra text and type (such as to, cc or bcc).
 */
class MailAddress {
    final String name;
    final String address;
    final String extra;
    private final int type;

    MailAddress(String name, String address, String extra, int type) {
        this.name = name;
        this.address = address;
        this.extra = extra;
        this.type = type;
    }

    int getType() {
        return type;
    }

    String getValue() {
        return address;
    }
}
