package cache;

/**
 * One node of the cache's doubly linked list, from the oldest entry (head) to the newest (tail).
 */
public final class CacheEntry {
    public final Object key;
    public final Object value;
    public CacheEntry next;
    public CacheEntry previous;

    public CacheEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
