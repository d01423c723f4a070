/*
 * Unit tests of MapsKt.toMap on lists of Pair, and of the capacity and size helpers used to size
 * collections.
 */
package app.collections;

import static org.junit.Assert.*;

import app.common.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class MapsKtTest {

    @Test
    public void toMapBySize() {
        // An empty list gives an empty map.
        assertTrue(MapsKt.toMap(new ArrayList()).isEmpty());
        assertEquals(Collections.singletonMap("k", 1), MapsKt.toMap(new ArrayList(Arrays.asList(new Pair("k", 1)))));
        Map map = MapsKt.toMap(new ArrayList(Arrays.asList(new Pair("a", 1), new Pair("b", 2), new Pair("a", 3))));
        // A repeated key keeps its first position and takes its last value.
        assertEquals(Arrays.asList("a", "b"), new ArrayList(map.keySet()));
        assertEquals(3, map.get("a"));
    }

    @Test
    public void sizes() {
        // Twelve entries ask for a capacity of 17, more than the size itself.
        assertEquals(17, MapsKt.capacityForSize(12));
        // The lambda is an Iterable but not a Collection, so it has no size and the default 10 is
        // expected; a List reports its own size, 2.
        assertEquals(10, CollectionsKt.collectionSizeOrDefault(() -> Collections.emptyIterator()));
        assertEquals(2, CollectionsKt.collectionSizeOrDefault(Arrays.asList(1, 2)));
    }
}
