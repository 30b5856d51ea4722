package LanneLin;

/**
 * Stand-in for the cipher engine behind CipherWrapper, which is not rebuilt here: it keeps its
 * seven settings and answers config (see xj); it encrypts nothing and raises no event.
 */
class CipherComponent extends xj {
    public boolean initializing;

    CipherComponent(CipherCallback events, Object owner) {
        super(events, owner);
    }

    public void setActive(boolean value) throws ComponentException { put("Active", value); }
    public void setAlgorithm(String value) throws ComponentException { put("Algorithm", value); }
    public void setHashAlgorithm(String value) throws ComponentException { put("HashAlgorithm", value); }
    public void setHashName(String value) throws ComponentException { put("HashName", value); }
    public void setKeyPassword(String value) throws ComponentException { put("KeyPassword", value); }
    public void setPadding(int value) throws ComponentException { put("Padding", value); }
    public void setInitVector(String value) throws ComponentException { put("InitVector", value); }
}
