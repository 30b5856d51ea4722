/*
 * Creates a ProcessorComponent with this object as its callback and with the given agent as the
 * second argument, or this object when no agent is given. It then sets defaults: inactive, mode 0,
 * timeout 10000, buffer size 0x400 (1024), empty input and output byte arrays, no overwrite and
 * format 1. process passes text to the component's config.
 */
package LanneLin;

public class ConfigurableTextProcessor implements TextProcessor {

    private ProcessorComponent component = null;
    private ProcessorListener listener = null;

    public ConfigurableTextProcessor() {
        this(null);
    }

    public ConfigurableTextProcessor(ProcessorListener listener) {
        this(listener, null);
    }

    public ConfigurableTextProcessor(ProcessorListener listener, Object agent) {

        this.listener = listener;

        try {
            component = new ProcessorComponent(this, agent != null ? agent : this);

            // initializing is true only while these defaults are set; a ComponentException from a
            // setter skips the setters after it.
            component.initializing = true;

            component.setActive(false);
            component.setMode(0);
            component.setTimeout(10000);

            component.setBufferSize(0x400);

            component.setInputData(new byte[0]);
            component.setOutputData(new byte[0]);

            component.setOverwrite(false);
            component.setFormat(1);
        } catch (ComponentException e) {
        }

        component.initializing = false;
    }

    public String process(String data) {
        try {
            return component.config(data);
        } catch (ComponentException e) {
            // Component failures reach callers as unchecked ComponentRuntimeException.
            throw new ComponentRuntimeException(e);
        }
    }

}
