/*
 * Exposes a source-backed ResultKey-to-ResultValue map through the ResultCache methods: insert
 * only when absent, plain lookup, and removal by list.
 */
package LanneLin;

import java.util.List;

public class KeyedResultMap extends SourceBackedMap<ResultKey, ResultValue> implements
                                                           ResultCache {
  public KeyedResultMap(MapSource source) {
    super(source);
  }

  @Override
  public void addIfAbsent(ResultKey k, ResultValue v) {
    if (!containsKey(k))
      super.put(k, v);
  }

  @Override
  public ResultValue getValue(ResultKey k) {
    return super.get(k);
  }

  @Override
  public void removeKeys(List<ResultKey> keys) {
    // A null list clears every entry rather than removing nothing.
    if (keys == null) {
      clear();
      return;
    }
    for (ResultKey k:keys)
      remove(k);
  }
}
