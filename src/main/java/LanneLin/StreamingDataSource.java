package LanneLin;

/**
 * A data source that takes rows while they stream in; a cursor is attached to it.
 */
public interface StreamingDataSource extends QueryDataSource {
}
