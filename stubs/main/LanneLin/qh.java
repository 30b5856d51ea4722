package LanneLin;

/**
 * Part of the certificate store engine stand-in (see ys): the store to open, by type (as
 * KeyStoreFacade.setStoreType numbers them), as a path or as bytes, with its password, the
 * subject of the certificate to select, and an extra value.
 */
class qh {
    int type;
    String store;
    byte[] bytes;
    String password;
    String subject;
    String extra;

    qh() {
    }

    qh(int type, String store, String password, String subject) {
        this(type, store, password, subject, null);
    }

    qh(int type, String store, String password, String subject, String extra) {
        this.type = type;
        this.store = store;
        this.password = password;
        this.subject = subject;
        this.extra = extra;
    }

    qh(int type, byte[] bytes, String password, String subject) {
        this(type, bytes, password, subject, null);
    }

    qh(int type, byte[] bytes, String password, String subject, String extra) {
        this(type, (String) null, password, subject, extra);
        this.bytes = bytes;
    }

    void a(byte[] bytes) throws ComponentException {
        this.bytes = bytes;
    }

    void a(String store) throws ComponentException {
        this.store = store;
    }

    void a(int type) throws ComponentException {
        this.type = type;
    }

    void b(String subject) throws ComponentException {
        this.subject = subject;
    }
}
