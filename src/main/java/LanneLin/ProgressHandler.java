package LanneLin;

/**
 * The two events an engine raises about its work: a status code with its text, and progress as
 * a byte count with a percentage.
 */
public interface ProgressHandler {
    void onStatus(int code, String message);

    void onProgress(long bytes, int percent);
}
