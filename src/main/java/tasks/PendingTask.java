package tasks;

import java.util.ArrayDeque;

/**
 * A task that finishes once, with a result or an exception, and then tells its listeners.
 */
public final class PendingTask {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Exception exception;
    public Object result;
    /**
     * The dispatchers that wait for this task. Each hears of it once, when it finishes.
     */
    public final ListenerQueue listeners = new ListenerQueue();

    /**
     * True once the task finished without an exception and was not canceled.
     */
    public final boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    /**
     * Finishes the task with these values and notifies its listeners. Only the first completion
     * takes effect.
     */
    public final void finish(Object result, Exception exception, boolean canceled) {
        synchronized (lock) {
            if (complete) {
                return;
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
        }
        listeners.flush(this);
    }

    /**
     * Delivers the task to listeners added after it finished.
     */
    public final void flushIfComplete() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listeners.flush(this);
    }

    /**
     * Queue of the dispatchers still waiting for the task.
     */
    public static final class ListenerQueue {
        public final ArrayDeque<CallbackDispatcher> queue = new ArrayDeque<>();

        public final void add(CallbackDispatcher dispatcher) {
            synchronized (queue) {
                queue.add(dispatcher);
            }
        }

        /**
         * Hands the task to each waiting dispatcher once. They run outside the queue's lock.
         */
        public final void flush(PendingTask task) {
            while (true) {
                CallbackDispatcher dispatcher;
                synchronized (queue) {
                    dispatcher = queue.poll();
                }
                if (dispatcher == null) {
                    return;
                }
                dispatcher.dispatch(task);
            }
        }
    }
}
