package LanneLin;

/**
 * Receives the progress of a long operation, in percent.
 */
interface ProgressListener {
    void setProgress(int percent);
}
