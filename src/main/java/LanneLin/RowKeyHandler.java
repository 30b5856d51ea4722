package LanneLin;

/**
 * Is handed each record that the reply to a write gives, to take the written row's key from it.
 */
public interface RowKeyHandler {

    void configureKeys(DataRecord record) throws ApiException;
}
