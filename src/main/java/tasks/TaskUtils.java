/*
 * Holds one shared DefaultExecutor, created once when the class loads.
 */
package tasks;

import common.DefaultExecutor;

public abstract class TaskUtils {
    public static final DefaultExecutor directExecutor = new DefaultExecutor();
}
