/*
 * Tests check how a task completes through its completer and reaches the dispatchers in its
 * listener list. setException finishes a task once and keeps the first exception. A TaskListener
 * dispatcher receives the task, and a dispatcher around another PendingTask passes the exception
 * on. A FailureListener hears only tasks that fail without being canceled.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import callbacks.FailureListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TasksTest {
    @Test
    public void setExceptionCompletesOnceAndReachesListeners() {
        TaskCompleter completer = new TaskCompleter();
        ArrayList<PendingTask> heard = new ArrayList<>();
        PendingTask follower = new PendingTask();
        // The assertions right after setException rely on this callback having run by the time
        // that call returns.
        completer.task.listeners.add(new CallbackDispatcher(TaskUtils.directExecutor, (TaskListener) heard::add));
        completer.task.listeners.add(new CallbackDispatcher(follower));
        Exception first = new Exception("first");
        completer.setException(first);
        // The second exception is ignored, so heard holds the task once and the first exception
        // stays.
        completer.setException(new Exception("second"));
        assertEquals(List.of(completer.task), heard);
        assertSame(first, completer.task.exception);
        assertSame(first, follower.exception);
        // a listener added after the task finished hears it through flushIfComplete
        completer.task.listeners.add(new CallbackDispatcher(TaskUtils.directExecutor, (TaskListener) heard::add));
        completer.task.flushIfComplete();
        assertEquals(2, heard.size());
    }

    @Test
    public void failureListenerHearsOnlyFailuresNotCanceled() {
        ArrayList<Exception> failures = new ArrayList<>();
        TaskCompleter failed = new TaskCompleter();
        TaskCompleter canceled = new TaskCompleter();
        // Marking the task canceled before its exception makes it a canceled outcome, which its
        // FailureListener skips.
        canceled.task.canceled = true;
        for (TaskCompleter completer : new TaskCompleter[]{failed, canceled}) {
            completer.task.listeners.add(new CallbackDispatcher(TaskUtils.directExecutor, (FailureListener) failures::add));
            completer.setException(new Exception());
        }
        // Only the failed task's exception is collected, not the canceled one's.
        assertEquals(List.of(failed.task.exception), failures);
    }
}
