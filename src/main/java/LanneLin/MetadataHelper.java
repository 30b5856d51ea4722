package LanneLin;

import java.util.Vector;

/**
 * The connection's table metadata for a statement, and where the results of a batch go.
 */
public class MetadataHelper {

    /** The temporary table that holds the rows a batch returned. */
    public static final String BATCH_RESULTS = "BatchResults#TEMP";

    private MetadataHelper() {
    }

    /** The table of that name; catalog, schema and the flags are the host's lookup options. */
    public static TableInfo findTable(GraphQLConnection connection, String table, String catalog, String schema, boolean first, boolean second) throws ApiException {
        return GraphQLHelper.getTableInfo(connection, table);
    }

    public static TableSchema loadSchema(BaseConnection connection, String catalog, String schema, String table) throws ApiException {
        return new TableSchema(GraphQLHelper.getTableInfo(connection, table).getColumns());
    }

    /** Keeps each result row of a batch in the BATCH_RESULTS temporary table, replacing the last batch's. */
    public static void processBatchResults(Object owner, DataAdapter tables, Vector results) {
        tables.dropTable(BATCH_RESULTS);
        for (Object row : results)
            tables.addRow(BATCH_RESULTS, (DataRecord) row);
    }
}
