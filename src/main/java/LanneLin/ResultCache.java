package LanneLin;

import java.util.List;

/**
 * Results kept by key.
 */
public interface ResultCache {

    void addIfAbsent(ResultKey key, ResultValue value);

    ResultValue getValue(ResultKey key);

    /** Removes the given keys; null removes all. */
    void removeKeys(List<ResultKey> keys);
}
