/*
 * Tests of LinkedLruCache: put's return values, iteration in insertion order, and an iterator that
 * keeps working while entries are removed under it.
 */
package cache;

import static org.junit.Assert.*;

import java.util.Iterator;

import org.junit.Test;

public class LinkedLruCacheTest {

    @Test
    public void putKeepsFirstValueAndIteratorSurvivesRemoval() {
        LinkedLruCache cache = new LinkedLruCache();
        // put returns null for a new key.
        assertNull(cache.put("a", 1));
        cache.put("b", 2);
        cache.put("c", 3);
        // put on an existing key returns the value stored before, 2.
        assertEquals(2, cache.put("b", 9));
        Iterator iterator = cache.iterator();
        assertEquals("a", ((CacheEntry) iterator.next()).key);
        assertEquals("b", ((CacheEntry) iterator.next()).key);
        // Removing the entry under the cursor: the iterator goes on with the next one.
        assertEquals(2, cache.remove("b"));
        assertEquals("c", ((CacheEntry) iterator.next()).key);
        assertFalse(iterator.hasNext());
        // With a and c left, the first entry links straight to the last and back, so b was
        // unlinked on both sides.
        assertSame(cache.tail, cache.head.next);
        assertSame(cache.head, cache.tail.previous);
        assertEquals(2, cache.size);
        assertNull(cache.getEntry("b"));
        // Removing a key that is gone returns null.
        assertNull(cache.remove("b"));
    }
}
