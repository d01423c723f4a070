package core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads pool_thread_0, pool_thread_1, ... in creation order.
 */
public final class PoolThreadFactory implements ThreadFactory {
    public final AtomicInteger threadCount = new AtomicInteger(0);

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("pool_thread_" + this.threadCount.getAndIncrement());
        return thread;
    }
}
