package LanneLin;

/**
 * Stand-in for the signing engine behind SessionAdapter (key, hex output, detached signatures),
 * which is not rebuilt here: it keeps its nine settings and answers config (see xj); it signs
 * nothing and raises no event.
 */
class ProcessingEngine extends xj {
    public boolean initializing;

    ProcessingEngine(ProgressHandler events, Object owner) {
        super(events, owner);
    }

    public void setOverwrite(boolean value) throws ComponentException { put("Overwrite", value); }
    public void setInputFile(String value) throws ComponentException { put("InputFile", value); }
    public void setKey(byte[] value) throws ComponentException { put("Key", value); }
    public void setInputData(byte[] value) throws ComponentException { put("InputData", value); }
    public void setOutputData(byte[] value) throws ComponentException { put("OutputData", value); }
    public void setOutputFile(String value) throws ComponentException { put("OutputFile", value); }
    public void setKeyPassword(String value) throws ComponentException { put("KeyPassword", value); }
    public void setUseHex(boolean value) throws ComponentException { put("UseHex", value); }
    public void setDetached(boolean value) throws ComponentException { put("Detached", value); }
}
