package app.lrucache;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a hash index from key to node, so lookups do not walk the linked list.
 *
 * Not thread safe!
 */
public class HashIndexedMap<K, V> extends DoublyLinkedMap<K, V> {
    private HashMap<K, Node<K, V>> index;

    {
        index = new HashMap<>();
    }

    /**
     * Returns the entry inserted just before the given key, or null.
     */
    public Map.Entry<K, V> getEntry(K key) {
        // The result is also null when the key is the first entry.
        if(contains(key)) {
            return index.get(key).prev;
        }
        return null;
    }

    public boolean contains(K key) {
        return index.containsKey(key);
    }

    @Override
    protected Node<K, V> findNode(K key) {
        return index.get(key);
    }

    @Override
    public V put(K key, V value) {
        // An existing key keeps its first value; the call returns that value and changes nothing.
        Node<K, V> node = findNode(key);

        if(node != null) {
            return node.value;
        }

        Node<K, V> cell = appendNode(key, value);

        // once a key is added, index the new node by that key
        index.put(key, cell);

        return null;
    }

    @Override
    public V remove(K key) {
        // Must run before index.remove, because super.remove finds the node through this index.
        V value = super.remove(key);
        index.remove(key);
        return value;
    }
}
