package LanneLin;

/**
 * Receives the events of a Hasher.
 */
public interface HashListener {
    void onEvent(int id, String message);

    void onBlock(long position, int length, int lastSize, boolean[] dataSizes);

    void onText(String text);
}
