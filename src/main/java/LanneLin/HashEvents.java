package LanneLin;

/**
 * The three events of the hash engine; Hasher passes each to its HashListener.
 */
public interface HashEvents {
    void onEvent(int id, String message);

    void onBlock(long position, int length, int lastSize, boolean[] dataSizes);

    void onText(String text);
}
