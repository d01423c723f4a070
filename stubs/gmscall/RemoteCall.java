// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmscall;

import apicompat.DispatchCallback;
import com.google.android.gms.location.LocationRequest;
import fused.FusedLocationApi;
import gmsapi.ListenerHandle;
import gmsapi.RegistrationBuilder;
import gmslisteners.UpdateRegistration;
import playservices.Feature;
import tasks.TaskCompleter;

/**
 * A call the service runs for a client. It is one of three: a task call that runs its function,
 * the call that registers a listener for a request, or a registration that runs its builder's
 * register call.
 */
public final class RemoteCall {
    public DispatchCallback function;
    /**
     * The optional features the call needs. The stand-in has none, so this stays null.
     */
    public Feature[] features;
    public UpdateRegistration registration;
    public LocationRequest request;
    public RegistrationBuilder builder;

    public RemoteCall(int kind, boolean autoResolveMissingFeatures) {
    }

    public RemoteCall(UpdateRegistration registration, LocationRequest request, int kind, boolean flag) {
        this.registration = registration;
        this.request = request;
    }

    public RemoteCall(RegistrationBuilder builder, ListenerHandle holder, int methodKey) {
        this.builder = builder;
    }

    /**
     * Runs the call and finishes the completer's task with its outcome.
     */
    public final void run(FusedLocationApi client, TaskCompleter completer) {
        if (function != null) {
            function.run(client, completer);
        } else if (builder != null) {
            builder.registerCall.run(client, completer);
        } else {
            registration.register(request);
            completer.task.finish(Boolean.TRUE, null, false);
        }
    }
}
