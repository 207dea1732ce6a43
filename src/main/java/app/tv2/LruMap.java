/*
 * LinkedHashMap that drops its eldest entry once an insert pushes the size past 1200; with
 * accessOrder true, the eldest is the least recently accessed entry.
 */
package app.tv2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap<K, V> extends LinkedHashMap<K, V> {
  public LruMap(int initialCapacity, float loadFactor, boolean accessOrder) {
    super(initialCapacity, loadFactor, accessOrder);
  }

  @Override
  public final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    return size() > 1200;
  }
}
