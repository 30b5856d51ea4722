/*
 * Turns a completed response into a single result row. onComplete reads the id and requeststatus
 * fields under data.<dataKey>, empties the response's properties and items, and pushes one row
 * holding FulfillmentOrderID and RequestStatus. onParts does nothing.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

class FulfillmentRequestHandler implements ResponseCallback {
    private final String dataKey;

    public FulfillmentRequestHandler(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * Metadata is ignored. The row's columns are set only in onComplete.
     */
    @Override
    public void onParts(ArrayList<ResponsePart> parts)
            throws ApiException {
    }

    @Override
    public void onComplete(ExecutionContext context)
            throws ApiException {
        // Example: with dataKey "x", the paths read are "data.x.id" and "data.x.requeststatus".
        String fulfillmentOrderId = context.getResponse().getString("data." + dataKey + ".id");
        String requestStatus = context.getResponse().getString("data." + dataKey + ".requeststatus");

        // Both values are read before this reset, so they are already held in locals when the
        // response's properties and items are replaced with empty ones.
        context.getResponse().setProperties(new HashMap());
        context.getResponse().setItems(new Vector());
        context.setValue("FulfillmentOrderID", fulfillmentOrderId);
        context.setValue("RequestStatus", requestStatus);
        context.pushRow();
    }

}
