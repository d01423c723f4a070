// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package fused;

import android.content.Context;

import gmsapi.ApiCall;
import gmsapi.ApiManager;
import gmsapi.ListenerKey;
import gmsclient.ApiClient;
import tasks.PendingTask;
import tasks.TaskCompleter;

/**
 * The client of the fused location service. Its manager keeps the listeners it registered.
 */
public final class FusedLocationApi extends ApiClient {
    public final Context context;
    public final ApiManager manager = new ApiManager();

    /**
     * The int names the API the client is for (0 location updates, 1 settings); the stand-in
     * serves both alike.
     */
    public FusedLocationApi(Context context, int api) {
        this.context = context;
    }

    @Override
    public final PendingTask runApiCall(int kind, ApiCall call) {
        TaskCompleter completer = new TaskCompleter();
        manager.trackCompletion(completer, call.methodKey, this);
        call.call.run(this, completer);
        return completer.task;
    }

    /**
     * Unregisters the listener of that key on the manager's handler, after the registrations
     * queued before.
     */
    public final PendingTask unregisterListener(ListenerKey key, int methodKey) {
        TaskCompleter completer = new TaskCompleter();
        manager.trackCompletion(completer, methodKey, this);
        manager.handler.post(() -> manager.unregister(key, completer, this));
        return completer.task;
    }
}
