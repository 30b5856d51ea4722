package LanneLin;

/**
 * What a text processing engine reports to; the engine here raises no event.
 */
public interface TextProcessor {
}
