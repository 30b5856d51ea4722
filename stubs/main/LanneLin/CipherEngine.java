/*
 * Each setter passes its setting's name and value to the put it inherits from xj, and processText
 * passes its text unchanged to xj's config.
 */
package LanneLin;

/**
 * Stand-in for the encryption engine behind EncryptionHelper, which is not rebuilt here: it keeps
 * its fourteen settings and answers config through processText (see xj); it encrypts nothing and
 * raises no event.
 */
class CipherEngine extends xj {
    public boolean configuring;

    CipherEngine(EncryptionEvents events, Object owner) {
        super(events, owner);
    }

    public void setThrowExceptions(boolean value) throws ComponentException { put("ThrowExceptions", value); }
    public void setUseHex(boolean value) throws ComponentException { put("UseHex", value); }
    public void setAlgorithm(String value) throws ComponentException { put("Algorithm", value); }
    public void setIncludeIV(boolean value) throws ComponentException { put("IncludeIV", value); }
    public void setUseSalt(boolean value) throws ComponentException { put("UseSalt", value); }
    public void setUsePassword(boolean value) throws ComponentException { put("UsePassword", value); }
    public void setPassword(String value) throws ComponentException { put("Password", value); }
    public void setIVBytes(byte[] value) throws ComponentException { put("IVBytes", value); }
    public void setIV(String value) throws ComponentException { put("IV", value); }
    public void setSalt(String value) throws ComponentException { put("Salt", value); }
    public void setUsePadding(boolean value) throws ComponentException { put("UsePadding", value); }
    public void setHashAlgorithm(String value) throws ComponentException { put("HashAlgorithm", value); }
    public void setPreferKeyBytes(boolean value) throws ComponentException { put("PreferKeyBytes", value); }
    public void setStripWhitespace(boolean value) throws ComponentException { put("StripWhitespace", value); }

    public String processText(String config) throws ComponentException {
        return config(config);
    }
}
