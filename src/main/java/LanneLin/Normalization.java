package LanneLin;

/**
 * How a schema's names are normalized.
 */
public enum Normalization {
    DEFAULT
}
