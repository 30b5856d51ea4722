/*
 * Turns connector errors into authentication-specific exceptions, using the connection properties
 * and the query's table that the constructor reads once. A 401 becomes OAuthException when the
 * authscheme property is OAuth or unset, and AuthorizationException otherwise. Any other status
 * rethrows the original error, and a null error is ignored.
 */
package LanneLin;

public class AuthErrorHandler implements ResponseErrorHandler {

    ConnectionProperties connection;
    String tableName;

    ParsedQuery query;

    /**
     * tableName holds the query's table name, and stays null when there is no query or no
     * table.
     */
    public AuthErrorHandler(ExecutionContext context) throws ApiException  {

        connection = ((ConnectionProperties) context.getObject("connection"));
        query = ((ParsedQuery)context.getObject("query"));
        if(query != null){
            TableName table = query.getTable();
            if(table != null)
                tableName = table.getName();
        }

    }

    @Override
    public void handleError(int statusCode, byte[] message, ApiException connectorError) throws ApiException {
        if (connectorError != null) {
            if (statusCode == 401) {
                String authScheme = ConnectorUtils.coalesce(connection.getProperty("authscheme"), "OAuth");
                String errorMessage = connectorError.getErrorMessage();
                String messageText = ConnectorUtils.coalesce(ConnectorUtils.getMessage(connectorError), "").trim();

                // For a table listed in blogResources whose message contains [UNAUTHORIZED], the
                // stored StorefrontAccessToken is cleared. Control then falls through to the
                // AuthorizationException below, never the OAuth one.
                if (ConnectorUtils.contains(ShopifyBulkConfig.blogResources, tableName, true) && connection != null && ConnectorUtils.contains(messageText, "[UNAUTHORIZED]", true)) {
                    ConnectionHelper.setStoredValue(connection.getSession(),"StorefrontAccessToken",null);
                }
                else  if (ConnectorUtils.equalsIgnoreCase("OAuth", authScheme)) {
                    throw new OAuthException(errorMessage, connectorError);
                }
                throw new AuthorizationException(errorMessage, connectorError);
            } else {
                throw connectorError;
            }
        }
    }

    @Override
    public void handleMessage(String s) {

    }
}
