/*
 * An insertion-ordered key-value store kept on a doubly linked list, with lookups by a linear
 * equals scan. put appends a node at last only when the key is absent; remove unlinks a node and
 * repairs first and last. findNode and createNode are protected so subclasses can look up and
 * append directly.
 */
package app.cache;

import java.util.Map;

/**
 * Map kept as a doubly linked list of nodes in insertion order. put keeps a value already stored
 * under its key.
 */
public class BaseCache<K, V> {

    /** A node of the list; entry is the node before it, null for the first one. */
    static class CacheNode<K, V> implements Map.Entry<K, V> {
        final K key;
        V value;
        CacheNode<K, V> next;
        CacheNode<K, V> entry;

        CacheNode(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            // Always throws, so an entry handed out cannot change its value.
            throw new UnsupportedOperationException();
        }
    }

    private CacheNode<K, V> first;
    private CacheNode<K, V> last;

    protected CacheNode<K, V> findNode(K key) {
        CacheNode<K, V> node = first;
        // Walks from first, so lookup time grows with the size; returns null when no key matches.
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    public V put(K key, V value) {
        CacheNode<K, V> node = findNode(key);
        if (node != null) {
            // The stored value wins: put(a,1) then put(a,2) returns 1 and a keeps 1.
            return node.value;
        }
        createNode(key, value);
        return null;
    }

    protected CacheNode<K, V> createNode(K key, V value) {
        CacheNode<K, V> node = new CacheNode<>(key, value);
        if (last == null) {
            first = node;
        } else {
            last.next = node;
            node.entry = last;
        }
        last = node;
        return node;
    }

    public V remove(K key) {
        CacheNode<K, V> node = findNode(key);
        if (node == null) {
            return null;
        }
        // Removing the head moves first on; removing the tail moves last back; removing the only
        // node leaves both null.
        if (node.entry != null) {
            node.entry.next = node.next;
        } else {
            first = node.next;
        }
        if (node.next != null) {
            node.next.entry = node.entry;
        } else {
            last = node.entry;
        }
        // Cleared so the removed node holds no links into the list.
        node.next = null;
        node.entry = null;
        return node.value;
    }
}
