/*
 * Builds one of six fulfillment-order GraphQL mutations, chosen by an action name, and takes its
 * variables from named inputs. The constructor fixes the operation name and the root field.
 * defineResultFields and createResultParser both build on that root field.
 */
package LanneLin;

public class FulfillmentMutation extends GraphQLOperation {
   private String rootField;

   /**
    * Matching ignores case; SendFulfillmentRequest reads its result under originalFulfillmentOrder
    * and the five other actions under fulfillmentOrder, while an action matching none leaves
    * rootField null.
    */
   public FulfillmentMutation(String action) {
      super("");
      if (ConnectorUtils.equalsIgnoreCase(action, "SendFulfillmentRequest")) {
         this.setOperationName("fulfillmentOrderSubmitFulfillmentRequest");
         this.rootField = "originalFulfillmentOrder";
      } else if (ConnectorUtils.equalsIgnoreCase(action, "SendCancellationRequest")) {
         this.setOperationName("fulfillmentOrderSubmitCancellationRequest");
         this.rootField = "fulfillmentOrder";
      } else if (ConnectorUtils.equalsIgnoreCase(action, "RejectFulfillmentRequest")) {
         this.setOperationName("fulfillmentOrderRejectFulfillmentRequest");
         this.rootField = "fulfillmentOrder";
      } else if (ConnectorUtils.equalsIgnoreCase(action, "RejectCancellationRequest")) {
         this.setOperationName("fulfillmentOrderRejectCancellationRequest");
         this.rootField = "fulfillmentOrder";
      } else if (ConnectorUtils.equalsIgnoreCase(action, "AcceptCancellationRequest")) {
         this.setOperationName("fulfillmentOrderAcceptCancellationRequest");
         this.rootField = "fulfillmentOrder";
      } else if (ConnectorUtils.equalsIgnoreCase(action, "AcceptFulfillmentRequest")) {
         this.setOperationName("fulfillmentOrderAcceptFulfillmentRequest");
         this.rootField = "fulfillmentOrder";
      }

   }

   @Override
   protected void defineVariables() throws ApiException {
      // id and message are always declared, id as a non-null ID, with their values taken from the
      // Id and Message inputs.
      this.declareVariable("id", "ID!");
      this.declareVariable("message", "String");
      this.setVariable("id", this.inputs.getValue("Id"), JsonValueType.STRING);
      this.setVariable("message", this.inputs.getValue("Message"), JsonValueType.STRING);
      // The remaining five variables appear in the request only when the matching input is
      // present, so an absent reason or list is left out entirely.
      this.declareOptionalVariable("reason", "FulfillmentOrderRejectionReason", JsonValueType.STRING);
      this.declareOptionalVariable("shippingMethod", "String", JsonValueType.STRING);
      this.declareOptionalVariable("notifyCustomer", "Boolean", JsonValueType.BOOLEAN);
      this.declareOptionalVariable("fulfillmentOrderLineItems", "[FulfillmentOrderLineItemInput!]", JsonValueType.LIST);
      this.declareOptionalVariable("lineItems", "[IncomingRequestLineItemInput!]", JsonValueType.LIST);
   }

   // declares and sets the variable only when the capitalized input has a value
   private void declareOptionalVariable(String name, String graphType, JsonValueType valueType) throws ApiException {
      // The input key is the variable name with its first letter upper-cased, so shippingMethod is
      // looked up as ShippingMethod.
      String value = this.inputs.getValue(ConnectorUtils.toUpperCase(name.substring(0, 1)) + name.substring(1));
      if (!ConnectorUtils.isEmpty(value)) {
         this.declareVariable(name, graphType);
         this.setVariable(name, value, valueType);
      }

   }

   @Override
   protected void defineResultFields() throws ApiException {
      // For a rejection this asks for fulfillmentOrder/id and fulfillmentOrder/requestStatus.
      this.addResultField(this.rootField + "/id");
      this.addResultField(this.rootField + "/requestStatus");
   }

   @Override
   protected ResponseCallback createResultParser() {
      // The handler is keyed by the normalized operation name and the normalized root field,
      // joined with a dot.
      return new FulfillmentRequestHandler(ConnectorUtils.normalize(this.getOperationName()) + "." + ConnectorUtils.normalize(this.rootField));
   }
}
