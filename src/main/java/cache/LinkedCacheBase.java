package cache;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Linked list of entries that the subclass indexes by key. Iterators made through iterator()
 * are told of each removal, so they can step off an entry before it is unlinked.
 */
public abstract class LinkedCacheBase implements Iterable {
    public CacheEntry head;
    public CacheEntry tail;
    public int size;
    // Weak keys, so an iterator that is no longer used does not stay registered.
    public final WeakHashMap<EntryRemovalCallback, Boolean> iterators = new WeakHashMap<>();

    public abstract CacheEntry getEntry(Object key);

    @Override
    public Iterator iterator() {
        LinkedEntryIterator iterator = new LinkedEntryIterator(this);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Returns the removed value, or null when the key is absent.
     */
    public Object remove(Object key) {
        CacheEntry entry = getEntry(key);
        if (entry == null) {
            return null;
        }
        this.size--;
        // The iterators are told first, while the entry still links to its neighbours.
        for (EntryRemovalCallback callback : this.iterators.keySet()) {
            callback.onEntryRemoved(entry);
        }
        if (entry.previous != null) {
            entry.previous.next = entry.next;
        } else {
            this.head = entry.next;
        }
        if (entry.next != null) {
            entry.next.previous = entry.previous;
        } else {
            this.tail = entry.previous;
        }
        entry.next = null;
        entry.previous = null;
        return entry.value;
    }
}
