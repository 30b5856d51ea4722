package LanneLin;

/**
 * The rows a REST page asks for: the connection's Pagesize setting, else 250 (the API's most).
 */
public class PageSizes {

    private PageSizes() {
    }

    public static int getPageSize(BaseConnection connection, String tableName) throws ApiException {
        return ConnectorUtils.toInt(connection == null ? null : connection.getProperty("Pagesize"), 250);
    }
}
