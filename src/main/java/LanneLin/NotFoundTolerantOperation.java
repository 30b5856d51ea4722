package LanneLin;

import java.sql.Types;
import java.util.ArrayList;

/**
 * Adds "URL" as a scalar type. On UPDATE and DELETE, a not-found error from the server is treated
 * as success with zero affected rows.
 */
public class NotFoundTolerantOperation extends MutationBuilder {

    @Override
    protected String[] getScalarTypes() {
        // The base types are copied and "URL" is appended last, so 3 base types give 4.
        String[] superResult = super.getScalarTypes();
        String[] thisResult = new String[superResult.length + 1];
        for (int i = 0; i < superResult.length; i++) {
            thisResult[i] = superResult[i];
        }

        thisResult[superResult.length] = "URL";

        return thisResult;
    }

    @Override
    public void execute(ExecutionContext context)
            throws ApiException {

        try {

            super.execute(context);

        } catch (Exception ex) {
            String errorMessage = ConnectorUtils.getMessage(ex);

            // Only UPDATE and DELETE are tolerated, so INSERT failures are always rethrown. The
            // message is normalized and then checked for any of these substrings.
            if ((mutationType == CrudOperation.UPDATE ||
                    mutationType == CrudOperation.DELETE) &&
                    containsAnyMessage(new String[]{"does not exist",
                            "doesn't exist",
                            "service could not be found",
                            "can't be found",
                            "not found"},
                            errorMessage)) {
                // a not-found error is logged and reported as success
                // with no affected rows
                BaseConnection conn = context.getObject("connection");
                // The logger may be null. In that case the error is dropped silently and the
                // zero-row result is still returned.
                if (conn.getLogger() != null) {
                    conn.getLogger().log(3, "Shopify GraphQL ", "Error: " + errorMessage);
                }

                // Exactly one row is pushed, carrying @affectedrows "0".
                context.setValue("@affectedrows", "0");
                context.pushRow();
                return;
            }

            // Every other failure becomes a ApiException with code "500" that keeps only the
            // message text.
            throw new ApiException("500", ConnectorUtils.getMessage(ex));
        }
    }


    private boolean containsAnyMessage(String[] msgs, String message) {
        String msg = ConnectorUtils.normalize(message);
        for (String s : msgs) {
            if (ConnectorUtils.contains(msg, s, false)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MutationOperation createQuery() {
        return new GraphQLMutationOperation();
    }

    @Override
    protected MutationStatement buildUpdate() throws ApiException {
        MutationStatement result = super.buildUpdate();

        // A status change on FulfillmentOrders is sent as its own close or open mutation instead
        // of a generic update. This branch returns before retypeBxgyParameters.
        if (ConnectorUtils.equalsIgnoreCase(table.getName(), "FulfillmentOrders") && params.getState("status") == 1) { // Order Fulfillment Status change
            String operation = "";
            if (ConnectorUtils.equalsIgnoreCase(params.getValue("Status"), "close")) { // CLOSE Fulfillment
                operation = "fulfillmentOrderClose";
            } else if (ConnectorUtils.equalsIgnoreCase(params.getValue("Status"), "open")) {
                operation = "fulfillmentOrderOpen";
            }
            MutationStatement altResult = new MutationStatement(operation);
            for (ParameterInfo p : result.getParameters().all()) {
                // The status parameter is dropped. Mode 1 parameters become inputs, mode 4 become
                // outputs, and all other modes are discarded.
                if (!ConnectorUtils.equalsIgnoreCase(p.getName(), "status")) { // do not include status
                    if (p.getMode() == 1) {
                        altResult.addInput(p);
                    } else if (p.getMode() == 4) {
                        altResult.addOutput(p);
                    }
                }
            }

            return altResult;
        }

        return retypeBxgyParameters(result);
    }

    @Override
    protected MutationStatement buildInsert() throws ApiException {
        return retypeBxgyParameters(super.buildInsert());
    }

    /**
     * For the two BXGY discount tables, one named parameter is replaced by a rebuilt copy carrying
     * VARCHAR. Other tables pass through unchanged.
     */
    private MutationStatement retypeBxgyParameters(MutationStatement result) throws ApiException {
        if (ConnectorUtils.equalsIgnoreCase("DiscountsAutomaticBxgy", table.getName()) &&
                result.getParameters().contains("UsesPerOrderLimit")) {

            int index = result.getParameters().indexOf("UsesPerOrderLimit");

            result.getParameters().set(index, withDataType(result.getParameters().get("UsesPerOrderLimit"), Types.VARCHAR));

        } else if (ConnectorUtils.equalsIgnoreCase("DiscountsCodeBxgy", table.getName()) &&
                result.getParameters().contains("DiscountQuantityToBuy")) {

            int index = result.getParameters().indexOf("DiscountQuantityToBuy");

            result.getParameters().set(index, withDataType(result.getParameters().get("DiscountQuantityToBuy"), Types.VARCHAR));

        }

        return result;
    }

    /**
     * Rebuilds the parameter with mode 1 and the given data type, keeping the other fields.
     * Attributes are kept as a flat name/value list, for example [a, 1, b, 2], skipping empty
     * ones.
     */
    private ParameterInfo withDataType(ParameterInfo orig, int dataType) throws ApiException {
        // keep only the attributes that have a value
        ArrayList rawValues = new ArrayList();
        for (String key : orig.getAttributeNames()) {
            if (!ConnectorUtils.isEmpty(orig.getAttribute(key))) {
                rawValues.add(key);
                rawValues.add(orig.getAttribute(key));
            }
        }
        return new ParameterInfo(
                orig.getTypeCode(),
                orig.getTypeName(),
                orig.getCatalog(),
                orig.getSchema(),
                orig.getProcedureName(),
                orig.getName(),
                1,
                dataType,
                orig.getPrecision(),
                orig.getLength(),
                orig.getScale(),
                orig.isNullable(),
                true,
                orig.getRemarks(),
                orig.getDefaultValue(),
                rawValues
        );
    }

}
