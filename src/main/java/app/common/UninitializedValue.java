package app.common;

/**
 * Marks a Lazy whose initializer has not run yet; compared by identity.
 */
public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
