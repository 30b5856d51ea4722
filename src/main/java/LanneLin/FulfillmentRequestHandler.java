package LanneLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Turns a fulfillment mutation response into a single row. The values are read from paths such as
 * "data.x.id" when dataKey is "x".
 */
class FulfillmentRequestHandler implements ResponseCallback {
    private final String dataKey;

    public FulfillmentRequestHandler(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * Metadata is ignored. The row's columns are set only in onComplete.
     */
    @Override
    public void onParts(ArrayList<ResponsePart> qrd)
            throws ApiException {
    }

    @Override
    public void onComplete(ExecutionContext qr)
            throws ApiException {
        String fulfillmentOrderId = qr.getResponse().getString("data." + dataKey + ".id");
        String requestStatus = qr.getResponse().getString("data." + dataKey + ".requeststatus");

        // Both values are read before the response is emptied. Reading them after this point would
        // find nothing.
        qr.getResponse().setProperties(new HashMap());
        qr.getResponse().setItems(new Vector());
        qr.setValue("FulfillmentOrderID", fulfillmentOrderId);
        qr.setValue("RequestStatus", requestStatus);
        qr.pushRow();
    }

}
