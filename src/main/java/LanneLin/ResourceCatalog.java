package LanneLin;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The resource definitions the connector ships, by file name ("_Internal_Events.rsd"), and their
 * registration into a schema.
 */
public class ResourceCatalog {

    private static final Map<String, ResourceDefinition.Builder> definitions = new TreeMap<String, ResourceDefinition.Builder>(String.CASE_INSENSITIVE_ORDER);

    static {
        // The internal definitions ShopifyBulkConfig expands into their named variants, a name each.
        for (String name : new String[]{"Events", "TaxLines", "LineItems", "Transactions", "CustomAttributes"})
            define("_Internal_" + name + ".rsd", new ResourceDefinition.Builder().withName(name));
    }

    private ResourceCatalog() {
    }

    public static void define(String fileName, ResourceDefinition.Builder definition) {
        definitions.put(fileName, definition);
    }

    /**
     * The definitions whose file names match pattern, where "%" stands for any text; in name order.
     */
    public static ArrayList findDefinitions(String pattern, BaseConnection connection) {
        String regex = "(?i)\\Q" + pattern.replace("%", "\\E.*\\Q") + "\\E";
        ArrayList result = new ArrayList();
        for (Map.Entry<String, ResourceDefinition.Builder> entry : definitions.entrySet()) {
            if (entry.getKey().matches(regex))
                result.add(entry.getValue());
        }
        return result;
    }

    public static void register(ResourceDefinition definition, SchemaContext context) {
        context.getDefinitions().add(definition);
    }
}
