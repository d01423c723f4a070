/*
 * Returns a size hint for an iterable: the real size for a Collection, or a fixed guess of 10 for
 * anything else.
 */
package app.collections;

import base.CollectionsBase;

import java.util.Collection;

public abstract class CollectionsKt extends CollectionsBase {

    public static int collectionSizeOrDefault(Iterable<?> iterable) {
        return iterable instanceof Collection<?> ? ((Collection<?>) iterable).size() : 10;
    }

}
