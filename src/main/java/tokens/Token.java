package tokens;

/**
 * A shared object with no state, used as a lock.
 */
public enum Token {
    INSTANCE
}
