/*
 * Builds a map from a list of Pair objects and picks the map type by list size: an empty map, a
 * singleton map, or an insertion-ordered LinkedHashMap. For the general case, capacityForSize
 * sizes the LinkedHashMap so that its default 0.75 load factor is not crossed, and putPairs then
 * copies the pairs in list order, so a later duplicate key overwrites an earlier one.
 */
package app.collections;

import app.common.Pair;

import base.CollectionsBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import util.Checks;

public abstract class MapsKt extends CollectionsBase {

    public static int capacityForSize(int size) {
        if (size < 0)
            return size;
        if (size < 0x3) {
            return size + 1;
        } else {
            if (size < 0x40000000)
                return (int) (size / .75F + 1.0F);
            else
                return Integer.MAX_VALUE;
        }
    }

    public static Map toMap(ArrayList arrayList) {
        Map map;
        switch (arrayList.size()) {
            case 0:
                map = EmptyMapHolder.EMPTY;
                break;
            case 1:
                Pair pair = (Pair) arrayList.get(0);
                Checks.checkNotNullParameter(pair, "pair");
                map = Collections.singletonMap(pair.first, pair.second);
                Checks.checkNotNullExpressionValue(map, "singletonMap(pair.first, pair.second)");
                break;
            default:
                map = new LinkedHashMap(capacityForSize(arrayList.size()));
                MapsKt.putPairs(arrayList, (LinkedHashMap) map);
                break;
        }
        return map;
    }

    public static final void putPairs(ArrayList arrayList, LinkedHashMap linkedHashMap) {
        Iterator iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();
            linkedHashMap.put(pair.first, pair.second);
        }
    }

}
