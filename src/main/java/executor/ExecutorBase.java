package executor;

/**
 * Common base of the shared executor holders; ExecutorHolder keeps its own state.
 */
public abstract class ExecutorBase {
}
