package LanneLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DraftOrderSender implements Operation, ResponseCallback {
protected ExecutionContext context;
/**
 * The map is static and shared by all instances; every run puts the same two entries again.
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
        // A missing or empty id stops the operation with error code 500 before any request is
        // built.
        if(ConnectorUtils.isEmpty(idValue)){
            throw ErrorFactory.create("500",ConnectorUtils.format("Column {0} is required",new String[]{"Id"}), new Object[0]);
        }else {
            Endpoint ep = null;
            // Only the operation name SendInvite, matched by equalsText, selects the customer
            // invite. Every other name sends a draft order invoice.
            if (ConnectorUtils.equalsIgnoreCase(this.context.getInput("operationname"), "SendInvite")) {
                {
                    ep = endpoints.get("invite");
                }
            } else {
                ep = endpoints.get("invoice");
            }
            String to = context.getInput("to");
            String from = context.getInput("from");
            String bcc = context.getInput("bcc");
            String subject = context.getInput("subject");
            String customMessage = context.getInput("customMessage");
            String shopUrl = context.getInput("shopurl");

            // The formatted path is appended directly to the shop URL. For example, id 42 with the
            // invoice endpoint appends draft_orders/42/send_invoice.json.
            shopUrl += ConnectorUtils.format(ep.pathTemplate, new String[]{idValue});
            JsonBuilder auxJSON = new JsonBuilder();

            if (!ConnectorUtils.isEmpty(to)) {
                // Every field is written under /json/<resource>, for example
                // /json/draft_order_invoice/to.
                auxJSON.put("/json/" + ep.resource + "/to", to, JsonValueType.STRING);
            }
            if (!ConnectorUtils.isEmpty(from)) {
                auxJSON.put("/json/" + ep.resource + "/from", from, JsonValueType.STRING);
            }

            if (!ConnectorUtils.isEmpty(bcc)) {
                // bcc is split on commas into a JSON array. For example, "a@x,b@y" gives
                // bcc[0]=a@x and bcc[1]=b@y.
                auxJSON.put("/json/" + ep.resource + "/bcc", "", JsonValueType.ARRAY);
                int i = 0;
                for (String bccValue : ConnectorUtils.split(bcc, ",")) {
                    auxJSON.put("/json/" + ep.resource + "/bcc[" + i++ + "]", bccValue, JsonValueType.STRING);
                }
            }
            if (!ConnectorUtils.isEmpty(subject)) {
                auxJSON.put("/json/" + ep.resource + "/subject", subject, JsonValueType.STRING);
            }
            if (!ConnectorUtils.isEmpty(customMessage)) {
                auxJSON.put("/json/" + ep.resource + "/custom_message", customMessage, JsonValueType.STRING);
            }
            // the endpoint still needs an empty body object
            if (auxJSON.toString().length() == 0) {
                auxJSON.put("/json/" + ep.resource + "", "", JsonValueType.OBJECT);
            }
            new ShopifyRequestHandler().execute(context, auxJSON.toString(), "POST", shopUrl, "/json", this);
        }
    }

    @Override
    public void onComplete(ExecutionContext context) throws ApiException
    {
        // The response body is not read. The result is one row with Success=OK and empty columns
        // and values.
        context.getResults().setValues(new HashMap());
        context.getResults().setColumns(new Vector());
        context.setOutput("Success", "OK");
        context.commitRow();
    }

    @Override
    public void onParts(ArrayList<ResponsePart> parts) throws ApiException
    {
    }
}
