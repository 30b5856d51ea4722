/*
 * Sends either a draft order invoice or a customer invite by POSTing a JSON body to a shop URL.
 * execute reads the id, operation name and message fields from the context inputs, picks an
 * endpoint, and builds the body under /json/<resource>. It then hands the body to
 * ShopifyRequestHandler with this object as callback. onComplete emits a single row whose Success
 * output is OK.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DraftOrderSender implements Operation, ResponseCallback {
protected ExecutionContext context;
/**
 * Shared across instances; execute refills both entries on each call, so the map holds the same
 * two endpoints after any run.
 */
private static final HashMap<String,Endpoint> endpoints = new HashMap<>();
    class Endpoint{
        public Endpoint(String resource, String pathTemplate){
            this.resource = resource;
            this.pathTemplate = pathTemplate;
        }

        public String resource;
        public String pathTemplate;
    }
    /**
     * Returns null rather than a name.
     */
    @Override
    public String getName(){
        return null;
    }

    @Override
    public void execute(ExecutionContext context) throws ApiException
    {
        this.context = context;
        endpoints.put("invoice",new Endpoint("draft_order_invoice", "draft_orders/{0}/send_invoice.json"));
        endpoints.put("invite", new Endpoint("customer_invite", "customers/{0}/send_invite.json"));
        String idValue = context.getInput("id");
        // An empty id stops the request before any endpoint is chosen, raising an error built with
        // code 500 and a message naming the Id column.
        if(ConnectorUtils.isEmpty(idValue)){
            throw ErrorFactory.create("500",ConnectorUtils.format("Column {0} is required",new String[]{"Id"}), new Object[0]);
        }else {
            Endpoint endpoint = null;
            // Only the operation name SendInvite, matched by equalsIgnoreCase, selects the customer
            // invite. Every other name sends a draft order invoice.
            if (ConnectorUtils.equalsIgnoreCase(this.context.getInput("operationname"), "SendInvite")) {
                endpoint = endpoints.get("invite");
            } else {
                endpoint = endpoints.get("invoice");
            }
            String to = context.getInput("to");
            String from = context.getInput("from");
            String bcc = context.getInput("bcc");
            String subject = context.getInput("subject");
            String customMessage = context.getInput("customMessage");
            String shopUrl = context.getInput("shopurl");

            // The id fills the {0} slot of the template and the result is appended to shopurl as
            // given; with id 42, an invoice adds draft_orders/42/send_invoice.json.
            shopUrl += ConnectorUtils.format(endpoint.pathTemplate, new String[]{idValue});
            JsonBuilder body = new JsonBuilder();

            if (!ConnectorUtils.isEmpty(to)) {
                body.put("/json/" + endpoint.resource + "/to", to, JsonValueType.STRING);
            }
            if (!ConnectorUtils.isEmpty(from)) {
                body.put("/json/" + endpoint.resource + "/from", from, JsonValueType.STRING);
            }

            // bcc is split on commas into a JSON array, so a,b becomes bcc[0]=a and bcc[1]=b under
            // the chosen resource.
            if (!ConnectorUtils.isEmpty(bcc)) {
                body.put("/json/" + endpoint.resource + "/bcc", "", JsonValueType.ARRAY);
                int i = 0;
                for (String bccValue : ConnectorUtils.split(bcc, ",")) {
                    body.put("/json/" + endpoint.resource + "/bcc[" + i++ + "]", bccValue, JsonValueType.STRING);
                }
            }
            if (!ConnectorUtils.isEmpty(subject)) {
                body.put("/json/" + endpoint.resource + "/subject", subject, JsonValueType.STRING);
            }
            if (!ConnectorUtils.isEmpty(customMessage)) {
                body.put("/json/" + endpoint.resource + "/custom_message", customMessage, JsonValueType.STRING);
            }
            // the endpoint still needs an empty body object
            if (body.toString().length() == 0) {
                body.put("/json/" + endpoint.resource + "", "", JsonValueType.OBJECT);
            }
            // this is passed as the callback, tying the response to onComplete and onParts.
            new ShopifyRequestHandler().execute(context, body.toString(), "POST", shopUrl, "/json", this);
        }
    }

    @Override
    public void onComplete(ExecutionContext context) throws ApiException
    {
        // Empty values and columns are set before the single Success=OK row is committed.
        context.getResults().setValues(new HashMap());
        context.getResults().setColumns(new Vector());
        context.setOutput("Success", "OK");
        context.commitRow();
    }

    /**
     * Response parts are ignored.
     */
    @Override
    public void onParts(ArrayList<ResponsePart> parts) throws ApiException
    {
    }
}
