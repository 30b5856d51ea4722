package LanneLin;

/**
 * Stand-in for the hash engine behind Hasher, which is not rebuilt here: it keeps its two
 * settings and answers config through processText (see xj); it hashes nothing and raises no
 * event.
 */
class HashEngine extends xj {
    public boolean configuring;

    HashEngine(HashEvents events, Object owner) {
        super(events, owner);
    }

    public void setThrowExceptions(boolean value) throws ComponentException { put("ThrowExceptions", value); }
    public void setUseHmac(boolean value) throws ComponentException { put("UseHmac", value); }

    public String processText(String config) throws ComponentException {
        return config(config);
    }
}
