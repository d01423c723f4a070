package core;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExecutorHolderTest {

    @Test
    public void getInstanceIsShared() {
        ExecutorHolder holder = ExecutorHolder.getInstance();
        assertSame(holder, ExecutorHolder.getInstance());
        assertTrue(holder.lockOrDelegate instanceof ExecutorHolder);
    }
}
