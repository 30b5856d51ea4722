package LanneLin;

/**
 * Stand-in for the text processing engine behind ConfigurableTextProcessor, which is not rebuilt
 * here: it keeps its eight settings and answers config (see xj); it processes no text and raises
 * no event.
 */
class ProcessorComponent extends xj {
    public boolean initializing;

    ProcessorComponent(TextProcessor events, Object owner) {
        super(events, owner);
    }

    public void setActive(boolean value) throws ComponentException { put("Active", value); }
    public void setMode(int value) throws ComponentException { put("Mode", value); }
    public void setTimeout(int value) throws ComponentException { put("Timeout", value); }
    public void setBufferSize(int value) throws ComponentException { put("BufferSize", value); }
    public void setInputData(byte[] value) throws ComponentException { put("InputData", value); }
    public void setOutputData(byte[] value) throws ComponentException { put("OutputData", value); }
    public void setOverwrite(boolean value) throws ComponentException { put("Overwrite", value); }
    public void setFormat(int value) throws ComponentException { put("Format", value); }
}
