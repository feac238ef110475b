/*
 * Keeps entries in a doubly linked list in insertion order and finds keys by a linear scan with
 * equals, so lookups, puts and removals take time in proportion to size. Each iterator returned by
 * iterator() or iteratorWithAdditions() is registered in a weak map of removal listeners. remove
 * calls each of them with the node to be removed before unlinking it, so an iterator can step away
 * from that node while its links are still intact. Entries cannot change once added: putIfAbsent
 * never replaces a value and Node.setValue throws.
 */
package org.teldetix.datareact;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * {@link java.util.LinkedHashMap} analog, which allows iteration over values,
 * while they are changed (on iteration over keys arbitrary behavior is possible).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * First node in insertion order; head and tail are null together exactly when the map is
     * empty.
     */
    private Node<K, V> head;

    private Node<K, V> tail;

    /**
     * Live iterators held by weak keys, so an iterator its caller has dropped stops getting
     * removal callbacks once it is garbage collected.
     */
    private WeakHashMap<SupportRemove<K, V>, Boolean> listeners = new WeakHashMap<>();

    /**
     * Kept in step by addEntry and remove, so size() does not have to walk the list.
     */
    private int size = 0;

    /**
     * Walks from head and compares each key with key.equals, returning the first match, or null
     * once the walk passes the tail; a map of n entries needs up to n comparisons.
     */
    protected Node<K, V> findEntry(K key) {
        Node<K, V> currentNode = head;
        while (currentNode != null) {
            if (currentNode.key.equals(key)) {
                break;
            }
            currentNode = currentNode.next;
        }
        return currentNode;
    }

    /**
     * If the specified key is not already associated with a value, associate it with the given value.
     * If the given key exists, returns existing value.
     * Otherwise, returns {@code null}.
     */
    public V putIfAbsent(@NonNull K key, @NonNull V v) {
        // An existing value is returned untouched and is never replaced; only a miss appends a new
        // node.
        Node<K, V> entry = findEntry(key);
        if (entry != null) {
            return entry.value;
        }
        addEntry(key, v);
        return null;
    }

    /**
     * Appends without checking for the key, so a caller that skips the lookup can create a second
     * node for the same key, which findEntry never reaches past the first.
     */
    protected Node<K, V> addEntry(@NonNull K key, @NonNull V v) {
        Node<K, V> entry = new Node<>(key, v);
        size++;
        // An empty map gets the node as both head and tail; otherwise the node is linked after the
        // old tail, which keeps insertion order.
        if (tail == null) {
            head = entry;
            tail = head;
        } else {
            tail.next = entry;
            entry.prev = tail;
            tail = entry;
        }
        return entry;
    }

    /**
     * Removes the mapping for a key from this map if it is present.
     */
    public V remove(@NonNull K key) {
        Node<K, V> entry = findEntry(key);
        if (entry == null) {
            return null;
        }
        size--;
        // Iterators are told before the node is unlinked, because they use its prev and next links
        // to step away from it.
        if (!listeners.isEmpty()) {
            for (SupportRemove<K, V> iter : listeners.keySet()) {
                iter.onEntryRemoved(entry);
            }
        }

        // Bypasses the node on both sides; a missing neighbour means the node was the head or the
        // tail, so that end moves inward.
        if (entry.prev != null) {
            entry.prev.next = entry.next;
        } else {
            head = entry.next;
        }

        if (entry.next != null) {
            entry.next.prev = entry.prev;
        } else {
            tail = entry.prev;
        }

        // Clearing the links leaves the removed node pointing nowhere, so nothing can walk back
        // into the list through it.
        entry.next = null;
        entry.prev = null;
        return entry.value;
    }

    /**
     * Null means the key is absent, since stored values are declared non-null.
     */
    public V get(K key) {
        Node<K, V> node = findEntry(key);

        return node == null ? null : node.getValue();
    }

    public int size() {
        return size;
    }

    /**
     * The iterator captures the current head and tail, so it stops at this tail and never reaches
     * entries added afterwards; it is registered so that removals are still reported to it.
     */
    @NonNull
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        listeners.put(iterator, false);
        return iterator;
    }

    /**
     * Returns an iterator over the entries in order of their addition to this map,
     * which also reaches entries added while iterating.
     * The iterator stays valid while the underlying map changes.
     */
    public IteratorWithAdditions iteratorWithAdditions() {
        // Registered in the listener map like iterator(), so the removal of the node it stands on
        // is reported to it.
        IteratorWithAdditions iterator = new IteratorWithAdditions();
        listeners.put(iterator, false);
        return iterator;
    }

    /**
     * Two maps are equal when they have the same size and their entries match pair by pair in
     * insertion order by Node.equals, that is by key and value; the same pairs added in a
     * different order compare unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap map = (SafeIterableMap) obj;
        if (size() != map.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null)
                    || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        // Counts as equal only if both walks end together.
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    /**
     * Prints entries as key=value in insertion order; a map given 1→x and then 2→y prints [1=x,
     * 2=y].
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Callback that remove() calls on each registered iterator with the node about to be unlinked,
     * while that node's links are still set.
     */
    interface SupportRemove<K, V> {
        void onEntryRemoved(@NonNull SafeIterableMap.Node<K, V> entry);
    }

    /**
     * Base class for the iterators of this map, iterating in one direction.
     * Active iterators are notified of removals so that they can adjust
     * themselves to structure modifications.
     */
    private abstract static class NodeIterator<K, V> implements Iterator, SupportRemove<K, V> {
        /**
         * End node captured at creation: iteration stops after returning it, and it moves back to
         * its predecessor if that node is removed.
         */
        Node<K, V> last;
        /**
         * Node that the next call to next() returns; null means the iteration is over.
         */
        Node<K, V> current;

        @Override
        public Object next() {
            return nextEntry();
        }

        NodeIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            this.last = expectedEnd;
            this.current = start;
        }

        @Override
        public boolean hasNext() {
            return current != null;
        }

        /**
         * Example: on A,B,C with current B and last C, removing B moves current on to C, while
         * removing C instead moves last back to B, so B becomes the final entry returned. If the
         * removed node is both current and last, the iteration simply ends.
         */
        @Override
        public void onEntryRemoved(@NonNull Node<K, V> entry) {
            if (last == entry && entry == current) {
                current = null;
                last = null;
            }

            if (last == entry) {
                last = prevOf(last);
            }
            if (current == entry) {
                current = nextNode();
            }
        }

        /**
         * Steps one node forward unless current is already the captured end, which keeps additions
         * made past the old tail out of reach.
         */
        private Node<K, V> nextNode() {
            if (current == last || last == null) {
                return null;
            }
            return nextOf(current);
        }

        /**
         * Hands back the node that hasNext just reported, so callers check hasNext before each
         * call.
         */
        public Map.Entry<K, V> nextEntry() {
            Node<K, V> result = current;
            current = nextNode();
            return result;
        }

        abstract Node<K, V> nextOf(Node<K, V> node);

        abstract Node<K, V> prevOf(Node<K, V> node);
    }

    /**
     * Walks from head towards tail; prevOf lets a removed end node pass its role back to its
     * predecessor.
     */
    static class AscendingIterator<K, V> extends NodeIterator<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> nextOf(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> prevOf(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * Unlike the snapshot iterator, it reads head and current.next at each call, so entries
     * appended during the walk are reached; it is an inner class so that it can read the map's
     * head.
     */
    class IteratorWithAdditions implements Iterator, SupportRemove<K, V> {
        private Node<K, V> current;
        /**
         * True until the first next(), and true again after the node it stood on is removed with
         * nothing before it, so the next call starts over at the current head.
         */
        private boolean beforeStart = true;

        private IteratorWithAdditions() {
        }

        @Override
        public Object next() {
            return nextEntry();
        }

        /**
         * Backing up to the predecessor means the next call follows prev.next, which remove has by
         * then relinked to the removed node's successor. Example: standing at B in A,B,C, removing
         * B backs up to A, and the next call returns C.
         */
        @Override
        public void onEntryRemoved(@NonNull Node<K, V> entry) {
            if (entry == current) {
                current = current.prev;
                beforeStart = current == null;
            }
        }

        /**
         * Checked at call time, so an entry appended after the current last node makes this true
         * again.
         */
        @Override
        public boolean hasNext() {
            if (beforeStart) {
                return head != null;
            }
            return current != null && current.next != null;
        }

        public Map.Entry<K, V> nextEntry() {
            if (beforeStart) {
                beforeStart = false;
                current = head;
            } else {
                // current.next is read at call time, which picks up nodes appended since the
                // previous call.
                current = current == null ? null : current.next;
            }
            return current;
        }
    }

    /**
     * List node whose key and value are fixed at creation; its equality compares both, and the
     * map's equals relies on this.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        @NonNull
        final K key;
        @NonNull
        final V value;
        Node<K, V> next;

        Node<K, V> prev;

        Node(@NonNull K key, @NonNull V value) {
            this.key = key;
            this.value = value;
        }

        @NonNull
        @Override
        public K getKey() {
            return key;
        }

        @NonNull
        @Override
        public V getValue() {
            return value;
        }

        /**
         * Always throws, because value is final and entries cannot change in place.
         */
        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node entry = (Node) obj;
            return key.equals(entry.key) && value.equals(entry.value);
        }
    }
}
