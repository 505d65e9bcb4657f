/*
 * Keeps key-value pairs in a doubly linked list in insertion order and finds keys by a linear
 * search from the head. Every iterator handed out is registered as a removal listener. remove
 * notifies each registered iterator still held before it unlinks the node, so an iterator can move
 * its cursor while the node's links are intact. Ascending and descending iterators stop at the end
 * node that existed when they were created; the removable iterator follows the live list.
 */
package app.lrucache;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Not a thread safe implementation!
 *
 * Insertion-ordered map whose iterators stay valid while entries are removed.
 */
public class DoublyLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {

    Node<K, V> head;
    private Node<K, V> tail;
    private int count;


    /**
     * Iterators are keyed weakly, so one the caller drops can be collected and then stops
     * receiving removal calls. The Boolean values are never read.
     */
    private WeakHashMap<NodeRemovalListener<K, V>, Boolean> listeners;
    

    {
        listeners = new WeakHashMap<>();
        count = 0;
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("[");

        // Builds "[k1=v1, k2=v2]", and an empty map gives "[]". Each call registers one more
        // iterator as a listener.
        Iterator<Map.Entry<K, V>> it = iterator();

        while(it.hasNext()) {
            builder.append(it.next().toString());
            if(it.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    @SuppressWarnings(value = "unchecked")
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DoublyLinkedMap)) {
            return false;
        }
        DoublyLinkedMap other = (DoublyLinkedMap) obj;
        if(this.size() != other.size()) {
            return false;
        }
        // The comparison is order-sensitive: both maps need the same size and pairwise equal
        // entries in iteration order, so the same pairs in a different order are unequal. A null
        // key or value in this map makes Node.equals throw.
        Iterator<Map.Entry<K, V>> thisIterator = this.iterator();
        Iterator otherIterator = other.iterator();
        while (thisIterator.hasNext() && otherIterator.hasNext()) {
            Map.Entry<K, V> thisElement = thisIterator.next();
            Object otherElement = otherIterator.next();
            if (thisElement == null && otherElement != null) {
                return false;
            } else {
                if(thisElement != null && !thisElement.equals(otherElement)) {
                    return false;
                }
            }
        }
        return ! (thisIterator.hasNext() || otherIterator.hasNext());
    }

    @Override
    public int hashCode() {
        // Summing ignores order, so maps that are equal under equals always produce the same hash.
        int hash = 0;
        for (Map.Entry<K, V> entry : this) {
            hash += entry.hashCode();
        }
        return hash;
    }

    public Map.Entry<K, V> getHead() {
        return head;
    }

    public Map.Entry<K, V> getTail() {
        return tail;
    }

    /**
     * Returns the first node whose key equals the argument, or null when none does. A stored null
     * key makes the scan throw when the scan reaches it.
     */
    protected Node<K, V> findNode(K key) {
        Node<K, V> currentNode = head;

        while(currentNode != null) {
            if(currentNode.key.equals(key)) {
                break;
            }
            currentNode = currentNode.next;
        }
        return currentNode;
    }

    /**
     * Links a new node after the tail without checking for duplicates, so callers must search
     * first. On an empty map the new node becomes both head and tail.
     */
    protected Node<K, V> appendNode(K key, V value) {
        Node<K, V> node = new Node<>(key, value);
        count++;

        if(tail == null) {
            head = node;

        } else {
            tail.next = node;
            node.prev = tail;
        }
        tail = node;
        return node;
    }

    /**
     * Acts as put-if-absent: an existing key keeps its value, and that value is returned. For
     * example, put("a",1) gives null, then put("a",2) gives 1, and "a" still maps to 1.
     */
    public V put(K key, V value) {
        Node<K, V> node = findNode(key);

        if(node != null) {
            return node.value;
        }

        appendNode(key, value);
        return null;
    }

    public V remove(K key) {
        Node<K, V> node = findNode(key);

        if(node == null) {
            return null;
        }

        count--;
        
        // Listeners run before unlinking because the iterators step through the removed node's
        // prev and next links.
        if (!listeners.isEmpty()) {
            for (NodeRemovalListener<K, V> removalListener : listeners.keySet()) {
                removalListener.onNodeRemoved(node);
            }
        }

        Node<K, V> prev = node.prev;
        Node<K, V> next = node.next;

        if (prev != null) {
            prev.next = next;
        } else {
            head = next;
        }
        if (node.next != null) {
            node.next.prev = prev;
        } else {
            tail = prev;
        }
        node.prev = node.next = null;

        return node.value;
    }

    public Iterator<Map.Entry<K, V>> iterator() {
        // ascending is default
        AscendingIterator<K, V> it = new AscendingIterator<>(head, tail);
        listeners.put(it, Boolean.FALSE);
        return it;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> it = new DescendingIterator<>(tail, head);
        listeners.put(it, Boolean.FALSE);
        return it;
    }
    
    /**
     * Returns an iterator that follows live links, so nodes appended during iteration are also
     * visited. Its own remove falls back to Iterator's default, which throws
     * UnsupportedOperationException.
     */
    public RemovableIterator removableIterator() {
        RemovableIterator it = new RemovableIterator();
        listeners.put(it, Boolean.FALSE);
        return it;
    }

    interface NodeRemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }
    
    static class Node<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        Node<K, V> prev;
        Node<K, V> next;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof Node)) {
                return false;
            }
            Node<K, V> that = (Node<K, V>)other;
            // Note: no null checks
            return this.key.equals(that.key)
                    && this.value.equals(that.value);
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // Note: no null checks
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public String toString() {
            return key + "=" + value;
        }
    }

    /**
     * Walks from a start node to an end node fixed at creation, using advance to move with its
     * direction and retreat to move against it. An empty map gives null for both, so hasNext is
     * false at once. Nodes appended later lie beyond end and are not visited.
     */
    private static abstract class NodeIterator<K, V> implements Iterator<Map.Entry<K, V>>,
            NodeRemovalListener<K,V> {
        
        Node<K, V> end;
        Node<K, V> cursor;

        NodeIterator(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.cursor = start;
        }

        abstract Node<K, V> advance(Node<K, V> node);

        abstract Node<K, V> retreat(Node<K, V> node);

        @Override
        public Map.Entry<K, V> next() {
            // Returns the cursor and moves past it. Once the walk is over it returns null instead
            // of throwing.
            Node<K, V> item = cursor;
            cursor = nextNode();
            return item;
        }

        private Node<K, V> nextNode() {
            if(cursor != end && end != null) {
                return advance(cursor);
            }
            return null;
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }


        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Check if we removed the last node
            if(this.end == node) {
                if (node == cursor) {
                    this.cursor = this.end = null;
                }
            }
            // Moving end back one step keeps it on a node that is still linked. For example,
            // ascending over A,B,C with the cursor at B, removing C makes B the end.
            if (end == node) {
                end = retreat(end);
            }
            // Because the removed node's links are still intact, stepping forward skips it. For
            // example, ascending over A,B,C with the cursor at B, removing B makes C the next
            // result.
            if (cursor == node) {
                cursor = nextNode();
            }
        }
    }

   static class AscendingIterator<K, V> extends NodeIterator<K, V> {

        AscendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        Node<K, V> advance(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> retreat(Node<K, V> node) {
            return node.prev;
        }

    }

    private static class DescendingIterator<K, V> extends NodeIterator<K, V> {

        DescendingIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        Node<K, V> advance(Node<K, V> node){
            return node.prev;
        }

        @Override
        Node<K, V> retreat(Node<K, V> node) {
            return node.next;
        }
    }
    
    /**
     * Tracks the node it last returned rather than the next one, and reads head live on its first
     * call.
     */
    private class RemovableIterator implements Iterator<Map.Entry<K, V>>, NodeRemovalListener<K, V> {

        private Node<K, V> current;
        private boolean first = true;
        
        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Steps back to the previous node so that the following next yields whatever now
            // follows it. For example, over A,B,C after returning B, removing B makes next return
            // C.
            if (node == current) {
                current = current.prev;
                // When the removed current node was the head, first is reset, so next restarts
                // from the new head.
                if (current == null) {
                    first = true;
                }
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            if (first) {
                current = head;
                first = false;
            } else {
                current = (current == null) ? null : current.next;
            }
            return current;
        }

        @Override
        public boolean hasNext() {
            // Before the first call this is true when the list is non-empty. After that it is true
            // only when the current node has a successor.
            return (first ? head != null : (current != null) && (current.next != null));
        }
    }
}
