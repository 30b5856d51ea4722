package LanneLin;

import java.util.Hashtable;

/**
 * Calculates a refund for a Shopify order.
 */
public class RefundCalculator extends BaseOperation implements Operation
{
	@Override
	public String getTableName() {
		return null;
	}

	/** Posts the refund calculation request for the order. */
	@Override
	public void execute(final ExecutionContext parameters) throws ApiException {
		final Hashtable<String, String> ignoredfields = new Hashtable<String, String>();
		String rootXPath = "/json/refund/";

		// determine shop where to refund product
		String shopUrl = parameters.getString("ShopUrl");
		String orderId = parameters.getString("orderid");
		String requestType = "POST";
		String resourceType = "orders/{0}/refunds/calculate.json";
		shopUrl += ConnectorUtils.format(resourceType, new String[] { orderId });

		final ParsedQuery query = parameters.getObject("query");
		final String statement = GraphQLHelper.getSqlText(query);
		final JsonBuilder root = new JsonBuilder();

		// add all parameters
		for (final ParameterInfo param : GraphQLHelper.getParameters((BaseConnection) parameters.getObject("connection"), statement)) {
			final String name = param.getName();
			final String value = parameters.getString(name);
			final String internalName = param.getAttribute("other:internalName");
			// parameters of kind 6 are handed to the request as ignored fields
			if (param.getKind() == 6) {
				ignoredfields.put(rootXPath + internalName, name);
			}
			else if (!ConnectorUtils.isEmpty(value) && !ConnectorUtils.isEmpty(internalName))
			{
				final int dataType = param.getType();
				root.put(rootXPath + internalName, value, GraphQLHelper.toJsonType(dataType, JsonValueType.STRING));
			}
		}

		new ShopifyRequestHandler().executeWithHeaders(parameters, root.toString(), requestType, shopUrl, rootXPath, null, ignoredfields);

	}

}
