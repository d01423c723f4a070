package tasks;

import callbacks.FailureListener;
import common.DefaultExecutor;
import common.TaskRunnable;
import tokens.Token;

import java.util.concurrent.Executor;

/**
 * Hands a task to its listener on an executor. The mode decides which kind of listener is held.
 */
public final class CallbackDispatcher {
    /**
     * {@link Executor} to execute the callback on
     */
    public final Executor executor;
    /**
     * The {@link TaskListener} or {@link FailureListener} to notify, or the {@link PendingTask}
     * itself in mode 0.
     */
    public final Object listener;
    /**
     * Guards the null check on listener. Mode 0 uses the Token singleton as its lock.
     */
    public final Object lock;
    public final int mode;

    /**
     * Mode 0 runs callbacks inline on the calling thread, with the task itself as the listener.
     */
    public CallbackDispatcher(PendingTask listener) {
        /**
         * {@link Executor} that directly executes the runnable without any other stuff.
         */
        final Executor executor = runnable -> runnable.run();
        this.mode = 0;
        Token token = Token.INSTANCE;

        this.executor = executor;
        this.lock = token;
        this.listener = listener;
    }

    public final void dispatch(PendingTask task) {
        switch (this.mode) {
            case 0: {
                // Each mode passes its own code to TaskRunnable: 3 here, 4 in deliverAsync and 5
                // for failure listeners.
                TaskRunnable runnable = new TaskRunnable(this, 3, task);
                executor.execute(runnable);
                break;
            }
            case 1: {
                deliverAsync(task);
                break;
            }
            default: {
                // Only unsuccessful tasks that were not canceled are delivered
                if (task.isSuccessful() || task.canceled)
                    break;
                // The listener check is made under the lock, but the runnable is queued after the
                // lock is released, so the executor never runs while it is held.
                synchronized (lock) {
                    // Nothing to deliver once the listener has been cleared
                    if (listener == null) {
                        break;
                    }
                }
                TaskRunnable runnable = new TaskRunnable(this, 5, task);
                executor.execute(runnable);
            }
        }
    }

    /**
     * Mode 1 skips delivery when no listener is held. Otherwise it queues the task on the supplied
     * executor.
     */
    private void deliverAsync(PendingTask task) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }
        Runnable runnable = new TaskRunnable(this, 4, task);
        executor.execute(runnable);
    }

    /**
     * Constructs a new {@link CallbackDispatcher} for an {@link TaskListener} handled by the given
     * executor.
     */
    public CallbackDispatcher(Executor executor, TaskListener listener) {
        this.mode = 1;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Mode 2 holds a listener that only hears about failures, delivered through the given
     * executor.
     */
    public CallbackDispatcher(DefaultExecutor executor, FailureListener listener) {
        this.mode = 2;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }
}
