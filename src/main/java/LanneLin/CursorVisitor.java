package LanneLin;

/**
 * Told by a cursor's walk where it starts (onStart) and of each value it passes (onValue).
 */
public interface CursorVisitor {

    void onValue(Cursor cursor, ResultNode value) throws ApiException;

    void onStart(Cursor cursor) throws ApiException;
}
