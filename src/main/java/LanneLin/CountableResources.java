/*
 * Two lookup tables are filled once, when the class loads, and only read afterwards. countPaths
 * turns a table name that is lower case with no underscores into its REST count path.
 * resourceNames turns an owner name, in any case, into a plural table name.
 */
package LanneLin;

import java.util.Map;
import java.util.TreeMap;

/**
 * The REST resources that answer a count, by normalized table name, with their count paths; and
 * the tables that metafield owner resources ("product") name.
 */
public class CountableResources {

    /**
     * The TreeMap uses natural order, so keys match case exactly and the caller must pass the
     * joined lower-case form, such as "draftorders".
     */
    public static final Map<String, String> countPaths = new TreeMap<String, String>();
    /**
     * Because the order ignores case, "Product" finds "product"; "variant" and "productvariant"
     * both give "ProductVariants".
     */
    public static final Map<String, String> resourceNames = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    static {
        // Each pair gives a lookup key and a path stem. For example, {"giftcards", "gift_cards"}
        // becomes "gift_cards/count.json".
        String[][] counts = {{"products", "products"}, {"orders", "orders"}, {"customers", "customers"},
                {"customcollections", "custom_collections"}, {"smartcollections", "smart_collections"},
                {"draftorders", "draft_orders"}, {"giftcards", "gift_cards"}, {"blogs", "blogs"}, {"pages", "pages"},
                {"scripttags", "script_tags"}, {"redirects", "redirects"}, {"collects", "collects"},
                {"countries", "countries"}, {"events", "events"}, {"locations", "locations"}};
        for (String[] count : counts)
            countPaths.put(count[0], count[1] + "/count.json");
        String[][] owners = {{"product", "Products"}, {"variant", "ProductVariants"}, {"productvariant", "ProductVariants"},
                {"customer", "Customers"}, {"order", "Orders"}, {"draft_order", "DraftOrders"}, {"collection", "Collections"},
                {"blog", "Blogs"}, {"article", "Articles"}, {"page", "Pages"}, {"location", "Locations"}, {"shop", "Shop"}};
        for (String[] owner : owners)
            resourceNames.put(owner[0], owner[1]);
    }

    private CountableResources() {
    }
}
