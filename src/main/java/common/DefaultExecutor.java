package common;

import gmsapi.TaskExecutor;

/**
 * Executor that runs each runnable at once on the calling thread.
 */
public final class DefaultExecutor implements TaskExecutor {
    @Override
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
