package common;

import callbacks.FailureListener;
import tasks.CallbackDispatcher;
import tasks.PendingTask;
import tasks.TaskListener;

/**
 * Delivers a finished task to the listener of a dispatcher. The kind picks the listener: 3 a
 * PendingTask that finishes like this one, 4 a TaskListener, 5 a FailureListener.
 */
public final class TaskRunnable implements Runnable {
    public final CallbackDispatcher dispatcher;
    public final int kind;
    public final PendingTask task;

    public TaskRunnable(CallbackDispatcher dispatcher, int kind, PendingTask task) {
        this.dispatcher = dispatcher;
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        Object listener;
        // The listener is read under the dispatcher's lock, but called outside it.
        synchronized (dispatcher.lock) {
            listener = dispatcher.listener;
        }
        if (listener == null) {
            return;
        }
        switch (kind) {
            case 3:
                ((PendingTask) listener).finish(task.result, task.exception, task.canceled);
                break;
            case 4:
                ((TaskListener) listener).onComplete(task);
                break;
            case 5:
                ((FailureListener) listener).onFailure(task.exception);
                break;
        }
    }
}
