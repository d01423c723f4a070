package tasks;

import util.Checks;

/**
 * Fails its task with an exception.
 */
public final class TaskCompleter {
    public final PendingTask task;

    public TaskCompleter() {
        this.task = new PendingTask();
    }

    /**
     * Finishes the task by setting an exception and notifies its listeners
     */
    public final void setException(Exception exception) {
        PendingTask task = this.task;
        Checks.notNull(exception, "Exception must not be null");
        synchronized (task.lock) {
            // Only the first completion takes effect. Later calls return without replacing the
            // exception or notifying again.
            if (!task.complete) {
                task.complete = true;
                task.exception = exception;
            } else {
                return;
            }
        }
        // Listeners are flushed outside the lock, so their callbacks never run while it is held.
        task.listeners.flush(task);
    }
}
