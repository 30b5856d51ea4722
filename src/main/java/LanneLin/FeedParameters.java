package LanneLin;

import java.util.LinkedHashMap;

/**
 * The form parameters of a feed request, by name, in the order they were put.
 */
class FeedParameters extends LinkedHashMap<String, String> {
}
