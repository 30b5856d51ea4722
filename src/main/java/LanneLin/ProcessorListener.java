package LanneLin;

/**
 * A listener of ConfigurableTextProcessor; its engine raises no event.
 */
public interface ProcessorListener {
}
