package app.collections;

import java.util.Collections;
import java.util.Map;

public final class EmptyMapHolder {
    // Shared, immutable and empty; equal to any other empty map.
    public static final Map EMPTY = Collections.emptyMap();
}
