package LanneLin;

/**
 * Stand-in for the HTTP engine behind ParserDelegate, which is not rebuilt here: it keeps its
 * twelve settings and answers config through transform (see xj); it starts no transfer and
 * raises no event.
 */
class XmlEngine extends xj {
    public boolean configuring;

    XmlEngine(ParserCallbacks events, Object owner) {
        super(events, owner);
    }

    public void setValidate(boolean value) throws ComponentException { put("Validate", value); }
    public void setInputData(String value) throws ComponentException { put("InputData", value); }
    public void setInputFile(String value) throws ComponentException { put("InputFile", value); }
    public void setInputOffset(int value) throws ComponentException { put("InputOffset", value); }
    public void setInputLength(int value) throws ComponentException { put("InputLength", value); }
    public void setOutputFile(String value) throws ComponentException { put("OutputFile", value); }
    public void setXPath(String value) throws ComponentException { put("XPath", value); }
    public void setMode(int value) throws ComponentException { put("Mode", value); }
    public void setFlags(int value) throws ComponentException { put("Flags", value); }
    public void setTimeout(int value) throws ComponentException { put("Timeout", value); }
    public void setMaxSize(long value) throws ComponentException { put("MaxSize", value); }
    public void setEncoding(String value) throws ComponentException { put("Encoding", value); }

    public String transform(String config) throws ComponentException {
        return config(config);
    }
}
