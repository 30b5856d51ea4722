package LanneLin;

/**
 * Is told about the pages of a read; one that is also a ProgressListener gets its progress.
 */
public interface PageListener {
}
