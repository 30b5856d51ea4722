/*
 * Builds the fulfillmentOrderMerge mutation from rows of the MergeIntents table.
 * collectMergeIntents reads and checks the rows and groups them by fulfillment order id, then by
 * line item id, with summed quantities. addMergeInputs walks that grouping and writes each id and
 * quantity as a variable path under one fulfillmentOrderMergeInputs entry. configureResponse
 * points result reading at the merged fulfillment order ids.
 */
package LanneLin;

import java.util.Enumeration;
import java.util.Hashtable;

public class FulfillmentOrderMerge extends GraphQLOperation
{
  public FulfillmentOrderMerge()
  {
    super("fulfillmentOrderMerge");
  }

  @Override
  protected void addMergeInputs()
    throws ApiException
  {
    boolean essentials = Edition.isEssentials(parameters);

    declareVariable("fulfillmentOrderMergeInputs", "[FulfillmentOrderMergeInput!]!");
    Hashtable<String, Hashtable<String, Integer>> htMergeIntents = collectMergeIntents(parameters.getValue("MergeIntents"));

    Enumeration eFulfillmentOrderId = htMergeIntents.keys();
    // Hashtable key order is unspecified. In the essentials edition the keys are sorted, so the
    // indexes assigned below follow the ids' sort order.
    if (essentials) eFulfillmentOrderId = ConnectorUtils.enumerationOf(ConnectorUtils.sorted(ConnectorUtils.keysOf(htMergeIntents)));

    for (int nFulfillmentOrderIdIndex = 0; eFulfillmentOrderId.hasMoreElements(); nFulfillmentOrderIdIndex++)
    {
      String fulfillmentOrderId = (String) eFulfillmentOrderId.nextElement();
      // Every intent goes into the single input entry [0] and only the mergeIntents index grows,
      // so the second order becomes fulfillmentOrderMergeInputs[0]/mergeIntents[1].
      String basePath = "fulfillmentOrderMergeInputs[0]/mergeIntents[" + nFulfillmentOrderIdIndex + "]";
      setVariable(basePath + "/fulfillmentOrderId", fulfillmentOrderId, JsonValueType.ID);

      Hashtable<String, Integer> htLineItemIds = htMergeIntents.get(fulfillmentOrderId);
      Enumeration eLineItemId = htLineItemIds.keys();
      if (essentials) eLineItemId = ConnectorUtils.enumerationOf(ConnectorUtils.sorted(ConnectorUtils.keysOf(htLineItemIds)));

      for (int nLineItemIdIndex = 0; eLineItemId.hasMoreElements(); nLineItemIdIndex++)
      {
        String lineItemId = (String) eLineItemId.nextElement();
        setVariable(basePath + "/fulfillmentOrderLineItems[" + nLineItemIdIndex + "]/id", lineItemId, JsonValueType.ID);
        // Quantities are sent as strings tagged INT, for example
        // fulfillmentOrderMergeInputs[0]/mergeIntents[1]/fulfillmentOrderLineItems[0]/quantity =
        // "5".
        setVariable(basePath + "/fulfillmentOrderLineItems[" + nLineItemIdIndex + "]/quantity", htLineItemIds.get(lineItemId).toString(), JsonValueType.INT);
      }
    }
  }

  /**
   * Returns a map from fulfillment order id to a map from line item id to quantity, and throws
   * rather than return an empty map.
   */
  private Hashtable collectMergeIntents(String mergeIntentsTableName)
    throws ApiException
  {
    Hashtable<String, Hashtable<String, Integer>> htMergeIntents = new Hashtable<String, Hashtable<String, Integer>>();
    DataRecord[] recordsTbl = null;
    try
      {
        recordsTbl = TempTables.readRows(owner.getDataAdapter(), mergeIntentsTableName, "MergeIntents", "test", true, true);
      }
      catch (Exception ex)
      {
        // Any read failure is rethrown as an InputException that carries only the original
        // message.
        throw new InputException(ConnectorUtils.getMessage(ex));
      }

    if (recordsTbl == null || recordsTbl.length == 0)
    {
      throw ErrorFactory.create("FulfillmentOrderMerge", "The {0} parameter must not contain an empty aggregate or temporary table.", new Object[]{"MergeIntents"});
    }

    for (int i = 0; i < recordsTbl.length; i++)
    {
      // Columns are read by lowercase names. The first bad row throws, and the partly built map is
      // discarded.
      String fulfillmentOrderId = recordsTbl[i].getValue("fulfillmentorderid");
      if (ConnectorUtils.isEmpty(fulfillmentOrderId)) throw ErrorFactory.create("FulfillmentOrderMerge", "{0} cannot be null or empty.", new Object[] {"fulfillmentOrderId"});

      String lineItemId = recordsTbl[i].getValue("fulfillmentorderlineitemid");
      if (ConnectorUtils.isEmpty(lineItemId)) throw ErrorFactory.create("FulfillmentOrderMerge", "{0} cannot be null or empty.", new Object[] {"fulfillmentOrderLineItemId"});

      // A quantity that converts to 0 or less is rejected, including the 0 fallback passed to toInt.
      int quantity = ConnectorUtils.toInt(recordsTbl[i].getValue("fulfillmentorderlineitemquantity"), 0);
      if (quantity <= 0) throw ErrorFactory.create("FulfillmentOrderMerge", "The value of fulfillmentOrderLineItemQuantity must be greater than 0", new Object[0]);

      if (!htMergeIntents.containsKey(fulfillmentOrderId)) htMergeIntents.put(fulfillmentOrderId, new Hashtable<String, Integer>());
      Hashtable<String, Integer> htLineItemIds = htMergeIntents.get(fulfillmentOrderId);

      // Repeated rows for the same order and line item add up. Rows (A, L1, 2), (A, L1, 3) and (B,
      // L2, 1) give A → {L1: 5} and B → {L2: 1}.
      if (htLineItemIds.containsKey(lineItemId))
        htLineItemIds.put(lineItemId, htLineItemIds.get(lineItemId) + quantity);
      else
        htLineItemIds.put(lineItemId, quantity);
    }

    return htMergeIntents;
  }

  @Override
  protected void configureResponse()
    throws ApiException
  {
    // Results are read from each fulfillmentOrderMerges entry, and its fulfillment order id is
    // mapped to the FulfillmentOrderId output.
    setResultPath("json/data/fulfillmentOrderMerge/fulfillmentOrderMerges");
    addSelection("fulfillmentOrderMerges/fulfillmentOrder/id");
    mapResult("json/data/fulfillmentOrderMerge/fulfillmentOrderMerges/fulfillmentOrder/id", "FulfillmentOrderId");
  }
}
