package LanneLin;

import java.util.HashMap;

/**
 * A map that keeps the source its entries come from.
 */
public class SourceBackedMap<K, V> extends HashMap<K, V> {
    protected final MapSource source;

    public SourceBackedMap(MapSource source) {
        this.source = source;
    }
}
