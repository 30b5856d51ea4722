package LanneLin;

/**
 * Where a SourceBackedMap's entries come from; the maps here are filled by their callers.
 */
public interface MapSource {
}
