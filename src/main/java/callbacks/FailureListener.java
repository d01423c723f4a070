package callbacks;

/**
 * Hears only of tasks that failed.
 */
public interface FailureListener {
    void onFailure(Exception exception);
}
