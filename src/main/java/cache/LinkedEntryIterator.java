/*
 * Walks a LinkedCacheBase's entries from head along next links, returning each CacheEntry in turn.
 * If the entry last returned is removed, onEntryRemoved moves current back to its previous entry,
 * or back to the start state when it had none, so next() resumes from there.
 */
package cache;

import java.util.Iterator;

public final class LinkedEntryIterator implements Iterator, EntryRemovalCallback {
    /**
     * True until next() first reads head; while it is set, current is not consulted.
     */
    public boolean first;
    public final LinkedCacheBase cache;
    public CacheEntry current;

    public LinkedEntryIterator(LinkedCacheBase linkedCacheBase) {
        this.cache = linkedCacheBase;
        this.first = true;
    }

    @Override
    public final void onEntryRemoved(CacheEntry cacheEntry) {
        if (cacheEntry == this.current) {
            CacheEntry removed = this.current;
            this.current = removed.previous;
            this.first = this.current == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.first) {
            return this.cache.head != null;
        } else {
            return this.current != null && this.current.next != null;
        }
    }

    @Override
    public final Object next() {
        if (this.first) {
            this.first = false;
            this.current = this.cache.head;
        } else {
            this.current = this.current != null ? this.current.next : null;
        }
        return this.current;
    }
}
