package LanneLin;

/**
 * Thin wrapper around ProcessorComponent. process passes text to config and returns its result.
 */
public class ConfigurableTextProcessor implements TextProcessor {

    private ProcessorComponent regex = null;
    private ProcessorListener listener = null;

    public ConfigurableTextProcessor() {
        this(null);
    }

    public ConfigurableTextProcessor(ProcessorListener ds) {
        this(ds, null);
    }

    public ConfigurableTextProcessor(ProcessorListener ds, Object agent) {

        this.listener = ds;

        try {
            // Without an agent, this processor itself is used as the agent.
            regex = new ProcessorComponent(this, agent != null ? agent : this);

            // The defaults below are set while initializing is true. The flag is cleared after the
            // try, even when a setter throws.
            regex.initializing = true;

            regex.setActive(false);
            regex.setMode(0);
            regex.setTimeout(10000);

            regex.setBufferSize(0x400);

            regex.setInputData(new byte[0]);
            regex.setOutputData(new byte[0]);

            regex.setOverwrite(false);
            regex.setFormat(1);
        } catch (ComponentException e) {
        }

        regex.initializing = false;
    }

    public String process(String data) {
        try {
            return regex.config(data);
        } catch (ComponentException e) {
            // Component failures reach callers as unchecked ComponentRuntimeException.
            throw new ComponentRuntimeException(e);
        }
    }

}
