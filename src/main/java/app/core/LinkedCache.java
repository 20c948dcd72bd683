package app.core;

import java.util.HashMap;

public final class LinkedCache<K, V> extends LinkedEntryMap<K, V> {
    // HashMap maintains O(1) average lookup compared to iterating a doubly-linked list
    public final HashMap<K, Entry<K, V>> index = new HashMap<>();

    @Override
    public final Entry<K, V> getNode(K k) {
        return index.get(k);
    }

    @Override
    public final V removeEntry(K k) {
        V v = super.removeEntry(k);
        index.remove(k);
        return v;
    }

    public final V put(K k, V v) {
        Entry<K, V> node = getNode(k);
        if (node != null) {
            V old = node.value;
            node.value = v;
            return old;
        }

        node = new Entry<>(k, v);

        // Append the new entry at the tail of the linked entries
        size++;
        if (tail == null) {
            tail = head = node;
        } else {
            tail.next = node;
            node.prev = tail;
            tail = node;
        }

        index.put(k, node);
        return null;
    }
}
