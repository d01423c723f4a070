// Stand-in for Google Play Services (the device's fused location service and its client
// library), written from this app's calls only.
package gmsapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import fused.FusedLocationApi;
import tasks.CallbackDispatcher;
import tasks.TaskCompleter;
import tasks.TaskListener;
import tasks.TaskUtils;

/**
 * Runs a client's listener registrations on the main looper and keeps them by listener key.
 */
public final class ApiManager implements Handler.Callback {
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Counts the registrations run so far.
     */
    public final AtomicInteger callCounter = new AtomicInteger();
    public final HashMap<ListenerKey, RegistrationMethods> registrations = new HashMap<>();

    /**
     * Logs the method key of a call whose task fails.
     */
    public final void trackCompletion(TaskCompleter completer, int methodKey, FusedLocationApi client) {
        completer.task.listeners.add(new CallbackDispatcher(TaskUtils.directExecutor, (TaskListener) task -> {
            if (!task.isSuccessful()) {
                Log.w("ApiManager", "Call " + methodKey + " failed", task.exception);
            }
        }));
    }

    /**
     * Message 8 runs the registration of a QueuedCall.
     */
    @Override
    public final boolean handleMessage(Message message) {
        if (message.what != 8) {
            return false;
        }
        QueuedCall call = (QueuedCall) message.obj;
        RegistrationMethods methods = call.request.methods;
        callCounter.incrementAndGet();
        registrations.put(methods.unregisterCall.key, methods);
        methods.registration.run(call.client, call.request.completer);
        return true;
    }

    /**
     * Runs the unregister call of the registration with an equal key. A key that is not
     * registered fails the task.
     */
    public final void unregister(ListenerKey key, TaskCompleter completer, FusedLocationApi client) {
        RegistrationMethods methods = registrations.remove(key);
        if (methods == null) {
            completer.setException(new IllegalArgumentException("Listener is not registered"));
            return;
        }
        methods.unregisterCall.run(client, completer);
    }
}
