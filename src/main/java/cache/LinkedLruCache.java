/*
 * Keeps a HashMap from key to CacheEntry beside the linked list held in LinkedCacheBase, so
 * lookups go through the map while put appends new entries at the tail. remove lets the base class
 * handle the list and then drops the key from the map.
 */
package cache;

import java.util.HashMap;

public final class LinkedLruCache extends LinkedCacheBase {
    public final HashMap index;

    public LinkedLruCache() {
        this.index = new HashMap();
    }

    @Override
    public final CacheEntry getEntry(Object key) {
        return (CacheEntry) this.index.get(key);
    }

    @Override
    public final Object remove(Object key) {
        Object removed = super.remove(key);
        this.index.remove(key);
        return removed;
    }

    // Appends the value only if the key is absent; returns the present value, or null once added
    public final Object put(Object key, Object value) {
        CacheEntry existing = getEntry(key);
        if (existing != null) {
            return existing.value;
        }
        HashMap map = this.index;
        CacheEntry cacheEntry = new CacheEntry(key, value);
        this.size++;
        CacheEntry last = this.tail;
        // An empty list has no tail, so the new entry becomes both head and tail.
        if (last == null) {
            this.head = cacheEntry;
            this.tail = cacheEntry;
        } else {
            last.next = cacheEntry;
            cacheEntry.previous = last;
            this.tail = cacheEntry;
        }
        map.put(key, cacheEntry);
        return null;
    }
}
