/*
 * Tests that ExecutorHolder.getInstance returns one shared holder and that its pool runs submitted
 * tasks.
 */
package core;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.concurrent.ExecutorService;

public class ExecutorHolderTest {

    @Test
    public void getInstanceIsShared() throws Exception {
        ExecutorHolder holder = ExecutorHolder.getInstance();
        assertSame(holder, ExecutorHolder.getInstance());
        // The shared instance's lockOrDelegate is itself an ExecutorHolder, and it holds the pool.
        assertTrue(holder.lockOrDelegate instanceof ExecutorHolder);
        ExecutorService pool = ((ExecutorHolder) holder.lockOrDelegate).executor;
        // Runs a task on the pool and waits for it; the thread's name starts with "pool_thread_".
        assertTrue(pool.submit(() -> Thread.currentThread().getName()).get().startsWith("pool_thread_"));
    }
}
