// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmsapi;

import java.util.concurrent.Executor;

/**
 * An executor that task listeners run on.
 */
public interface TaskExecutor extends Executor {
}
