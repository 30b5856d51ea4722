/*
 * Operation that sends a PUT for product_listings/{productid}.json, appended to the shopurl input,
 * through ShopifyRequestHandler with itself as the response callback. When the request completes,
 * it empties values and rows, sets the result to Success/OK and finishes the context.
 */
package LanneLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ProductListingUpdater implements Operation, ResponseCallback {
  protected ExecutionContext context;

  @Override
  public String getName()
  {
    return null;
  }

  @Override
  public void execute(ExecutionContext iContext) throws ApiException
  {
    this.context = iContext;
    String key = iContext.getInput("productid");
    // An empty productid fails with code 500 before any request is sent.
    if (ConnectorUtils.isEmpty(key)) {
      throw ErrorFactory.create("500", ConnectorUtils.format("Column {0} is required", new String[] { "Id" }));
    }
    String link = iContext.getInput("shopurl") + ConnectorUtils.format("product_listings/{0}.json", new String[] { key });
    new ShopifyRequestHandler().execute(iContext, null, "PUT", link, "/json", this);
  }

  @Override
  public void onParts(ArrayList<ResponsePart> iParts)
    throws ApiException
  {
  }

  @Override
  public void onComplete(ExecutionContext iContext)
    throws ApiException
  {
    iContext.getOutput().setValues(new HashMap());
    iContext.getOutput().setRows(new Vector());
    iContext.setResult("Success", "OK");
    iContext.finish();
  }
}
