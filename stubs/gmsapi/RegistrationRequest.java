// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmsapi;

import tasks.TaskCompleter;

/**
 * A registration and the completer of the task that tells how it went.
 */
public final class RegistrationRequest {
    public final RegistrationMethods methods;
    public final TaskCompleter completer;

    public RegistrationRequest(RegistrationMethods methods, TaskCompleter completer) {
        this.methods = methods;
        this.completer = completer;
    }
}
