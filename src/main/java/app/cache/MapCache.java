/*
 * Indexes BaseCache nodes in a HashMap by key. put stores a node made by createNode only for a new
 * key; for an existing key it returns the stored value and leaves it unchanged. remove runs
 * BaseCache's removal first, then drops the map entry.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

public class MapCache<K, V> extends BaseCache<K, V> {
    private HashMap<K, BaseCache.CacheNode<K,V>> entries;

    public MapCache() {
        entries = new HashMap<>();
    }

    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    @Override
    protected BaseCache.CacheNode<K,V> findNode(K key) {
        return entries.get(key);
    }

    @Override
    public V put(K key, V value) {
        // Example: put(k, a) returns null, then put(k, b) returns a and k still maps to a.
        BaseCache.CacheNode<K,V> node = findNode(key);

        if (node != null) {
            return node.value;
        } else {
            entries.put(key, createNode(key, value));
            return null;
        }
    }

    @Override
    public V remove(K key) {
        // The superclass runs first, presumably finding the node through findNode, so the map
        // entry is removed only after that.
        V v = super.remove(key);
        entries.remove(key);
        return v;
    }

    public Map.Entry<K, V> getEntry(K key) {
        if (contains(key)) {
            return entries.get(key).entry;
        } else {
            return null;
        }
    }
}
