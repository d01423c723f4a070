/*
 * Callback interface that receives the PendingTask once it completes.
 */
package tasks;

public interface TaskListener {
    void onComplete(PendingTask task);
}
