package core;

import executor.ExecutorBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHolder extends ExecutorBase {
    public static volatile ExecutorHolder instance;
    // A plain lock in mode 1, the delegate holder in any other mode
    public final Object lockOrDelegate;
    // The thread pool in mode 1; other modes reach it through the delegate
    public ExecutorService executor;

    public ExecutorHolder(int mode) {
        switch (mode) {
            case 1:
                this.lockOrDelegate = new Object();
                this.executor = Executors.newFixedThreadPool(4, new PoolThreadFactory());
                break;
            default:
                // Any mode other than 1 wraps a new mode-1 holder, so nesting stops after one
                // level.
                this.lockOrDelegate = new ExecutorHolder(1);
                break;
        }
    }

    /**
     * Creates the shared instance lazily with double-checked locking. The volatile field lets
     * threads that skip the lock see only a fully built instance.
     */
    public static ExecutorHolder getInstance() {
        ExecutorHolder executorHolderInstance = instance;
        if (executorHolderInstance != null) {
            return executorHolderInstance;
        }
        synchronized (ExecutorHolder.class) {
            if (instance == null) {
                instance = new ExecutorHolder(0);
            }
        }
        return instance;
    }
}
