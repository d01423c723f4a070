package cache;

/**
 * Told about an entry just before the cache unlinks it.
 */
public interface EntryRemovalCallback {
    void onEntryRemoved(CacheEntry cacheEntry);
}
