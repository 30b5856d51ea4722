package LanneLin;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

/**
 * Stand-in for the certificate store engine behind KeyStoreFacade, which is not rebuilt here. It
 * keeps its settings and answers config through aS (see xj; "StoreType" reads the current store's
 * type). Opening a store, a(qh), hands PFX (2 file, 3 blob) and JKS (4 file, 5 blob) stores to
 * JDK KeyStore and keeps the encoding of the certificate whose subject matches (the first one
 * when no subject is given), read back with a(); other store types open nothing. The flag and
 * option setters are kept without effect, and it raises no event.
 */
class ys extends xj {
    public boolean bF;
    private qh store = new qh();
    private byte[] output = new byte[0];

    ys(ProgressHandler events, Object owner) {
        super(events, owner);
    }

    void e(boolean value) throws ComponentException { }
    void b(byte[] value) throws ComponentException { }
    void a(byte[] value) throws ComponentException { }
    void a(String value) throws ComponentException { }
    void b(String value) throws ComponentException { }
    void c(boolean value) throws ComponentException { }
    void f(boolean value) throws ComponentException { }
    void a(boolean value) throws ComponentException { }
    void b(boolean value) throws ComponentException { }

    void c(byte[] password) throws ComponentException {
        put("Password", password);
    }

    String E_() {
        return "UTF-8";
    }

    qh e() {
        return store;
    }

    byte[] a() {
        return output;
    }

    String aS(String name) throws ComponentException {
        return "StoreType".equalsIgnoreCase(name) ? String.valueOf(store.type) : config(name);
    }

    void h() throws ComponentException {
        store = new qh();
        output = new byte[0];
    }

    void a(qh s) throws ComponentException {
        store = s;
        output = new byte[0];
        if (s.type < 2 || s.type > 5)
            return;
        try (InputStream in = s.type % 2 == 0 ? new FileInputStream(s.store) : new ByteArrayInputStream(s.bytes)) {
            KeyStore ks = KeyStore.getInstance(s.type < 4 ? "PKCS12" : "JKS");
            ks.load(in, s.password == null ? null : s.password.toCharArray());
            for (String alias : Collections.list(ks.aliases())) {
                Certificate c = ks.getCertificate(alias);
                if (c instanceof X509Certificate && (ConnectorUtils.isEmpty(s.subject)
                        || ((X509Certificate) c).getSubjectX500Principal().getName().equalsIgnoreCase(s.subject))) {
                    output = c.getEncoded();
                    return;
                }
            }
        } catch (Exception e) {
            throw new ComponentException("Unable to open the certificate store: " + ConnectorUtils.getMessage(e));
        }
    }
}
