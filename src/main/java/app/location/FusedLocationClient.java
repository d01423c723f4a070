/*
 * Delivers location updates from the Google Play Services fused provider to a LocationCallback
 * wrapped in a ListenerHolder. For an Activity context, connectClient checks that Play Services is
 * available. If it is not, connectClient shows an error dialog and returns false; otherwise it
 * starts a location-settings check whose outcome goes to SettingsCheckListener. startUpdates
 * lazily creates the FusedLocationApi kept in client, returns early without fine location
 * permission, and posts a listener registration to the api manager's handler. stopUpdates
 * unregisters with a key built from the same holder and type name, so it needs client to have been
 * set by an earlier startUpdates.
 */
package app.location;

import apicompat.DispatchCallback;

import gmsapi.ApiCall;
import gmsapi.ApiManager;
import gmsapi.ListenerHandle;
import gmsapi.ListenerKey;
import gmsapi.QueuedCall;
import gmsapi.RegistrationBuilder;
import gmsapi.RegistrationMethods;
import gmsapi.RegistrationRequest;
import gmsapi.TaskExecutor;

import preconditions.Checks;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.WorkSource;
import android.text.TextUtils;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

import callbacks.SettingsCheckListener;
import content.ContextCompat;
import listeners.DialogClickListener;
import fused.FusedLocationApi;
import gmscall.RemoteCall;
import gmsclient.ApiClient;
import gmslisteners.UpdateRegistration;
import locationapi.SettingsRequest;
import playservices.Availability;
import tasks.CallbackDispatcher;
import tasks.PendingTask;
import tasks.TaskCompleter;
import tasks.TaskUtils;

/**
 * A client for using the Fused Location Provider.
 */
public final class FusedLocationClient extends LocationProviderBase {
    /**
     * Created by startUpdates and reused by later starts and by stopUpdates.
     */
    public FusedLocationApi client = null;
    /**
     * One holder instance is used both to register and to build the unregister key, so it must not
     * be replaced between start and stop.
     */
    public final ListenerHolder listenerHolder;

    public FusedLocationClient(Context context, LocationCallback listener) {
        super(context);
        listenerHolder = new ListenerHolder(listener);
    }

    @Override
    public final boolean connectClient() {
        Context context = (Context) this.context;
        // Non-Activity contexts skip the availability check and the settings request, and report
        // success.
        if (!(context instanceof Activity)) {
            return true;
        }

        // Any non-zero availability result is treated as Play Services being unusable: a dialog is
        // shown and connectClient returns false.
        if (Availability.instance.checkAvailable(context, Availability.versionCode) != 0) {
            // device does not have Google Play Services
            new AlertDialog.Builder(context)
                    .setTitle("Error")
                    .setMessage("Google Play Services not found! Please use a different Location API or install/update Google Play Services.")
                    .setPositiveButton("Ok", new DialogClickListener(5))
                    .create()
                    .show();
            return false;
        }

        // Any exception while building or running the settings check is swallowed, and
        // connectClient still returns true.
        try {
            LocationRequest request = createLocationRequest();
            ArrayList<LocationRequest> locationRequests = new ArrayList<>();
            locationRequests.add(request);
            // A separate api object serves the settings check; it is not stored in client.
            ApiClient api = new FusedLocationApi(context, 1);
            SettingsRequest settingsRequest = new SettingsRequest(locationRequests, true, false);
            RemoteCall settingsCall = new RemoteCall(2, false);
            settingsCall.function = new DispatchCallback(15, settingsRequest);
            ApiCall apiCall = new ApiCall(settingsCall, settingsCall.features, true, 2426);
            PendingTask settingsTask = api.runApiCall(0, apiCall);

            // SettingsCheckListener gets this provider and receives the settings task's outcome
            // through the dispatcher added to the task's listener list.
            SettingsCheckListener listener = new SettingsCheckListener(this);
            settingsTask.getClass();
            TaskExecutor executor = TaskUtils.directExecutor;
            CallbackDispatcher dispatcher = new CallbackDispatcher(executor, listener);
            settingsTask.listeners.add(dispatcher);
            settingsTask.flushIfComplete();
        }
        catch (Exception e) {
            //do nothing
        }
        return true;
    }

    @Override
    public final void startUpdates() {
        // Created only on the first call, so later starts reuse the same api object and its
        // manager.
        if (client == null) {
            Context context = (Context) this.context;
            client = new FusedLocationApi(context, 0);
        }

        // ignore approximate location permission
        int fineLocationStatus = ContextCompat.checkSelfPermission((Context) context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Returns before any registration, so no update and no error reach the callback.
        if (fineLocationStatus != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Built by the same factory as the settings check, so both use equal request values.
        LocationRequest request = createLocationRequest();
        FusedLocationApi client = this.client;
        ListenerHolder listenerHolder = this.listenerHolder;
        Looper looper = Looper.getMainLooper();
        client.getClass();
        // Falls back to the calling thread's looper only if the main looper is null.
        if (looper == null) {
            looper = Looper.myLooper();
            Checks.checkNotNull(looper, "invalid null looper");
        }
        String listenerType = ListenerHolder.class.getSimpleName();
        Checks.checkNotNull(listenerHolder, "Listener must not be null");
        // The handle ties the holder to the looper and to the simple class name ListenerHolder;
        // its key is read again below for the unregister call.
        ListenerHandle listenerHandle = new ListenerHandle(looper, listenerHolder, listenerType);
        UpdateRegistration updateRegistration = new UpdateRegistration(client, listenerHandle);
        RemoteCall registerCall = new RemoteCall(updateRegistration, request, 13, false);
        RegistrationBuilder registrationBuilder = new RegistrationBuilder();
        registrationBuilder.registerCall = registerCall;
        registrationBuilder.unregisterCall = updateRegistration;
        registrationBuilder.holder = listenerHandle;
        registrationBuilder.methodKey = 2436;
        ListenerKey listenerKey = listenerHandle.key;
        Checks.checkNotNull(listenerKey, "Key must not be null");
        int methodKey;
        // The assignments inside the arguments read back the holder set at 196 and the method key
        // 2436. That same key is then passed to trackCompletion at 208.
        RemoteCall registration = new RemoteCall(registrationBuilder,
                listenerHandle = (ListenerHandle) registrationBuilder.holder, methodKey = registrationBuilder.methodKey);
        DispatchCallback unregisterCall = new DispatchCallback(registrationBuilder, listenerKey);
        Checks.checkNotNull(listenerHandle.key, "Listener has already been released.");
        ApiManager manager = client.manager;
        manager.getClass();
        TaskCompleter taskCompleter = new TaskCompleter();
        // The task completer is tracked under the same method key and client before the request is
        // queued.
        manager.trackCompletion(taskCompleter, methodKey, client);
        RegistrationRequest registrationRequest = new RegistrationRequest(new RegistrationMethods(registration, unregisterCall), taskCompleter);
        Handler handler = manager.handler;
        // Handler.sendMessage only enqueues the QueuedCall, which carries the manager's current
        // call counter. So startUpdates returns before the registration runs on the handler's
        // thread.
        handler.sendMessage(handler.obtainMessage(8, new QueuedCall(registrationRequest, manager.callCounter.get(), client)));
    }

    @Override
    public final void stopUpdates() {
        // Requires client to be set by an earlier startUpdates; if it is null, getClass throws
        // NullPointerException.
        FusedLocationApi client = this.client;
        client.getClass();
        String listenerType = ListenerHolder.class.getSimpleName();
        ListenerHolder listenerHolder = this.listenerHolder;
        Checks.checkNotNull(listenerHolder, "Listener must not be null");
        if (TextUtils.isEmpty(listenerType)) {
            throw new IllegalArgumentException("Listener type must not be empty");
        }
        // The key uses the same holder instance and simple class name that startUpdates gave to
        // ListenerHandle.
        PendingTask unregisterTask = client.unregisterListener(new ListenerKey(listenerHolder, listenerType), 2418);

        unregisterTask.getClass();
        // The dispatcher forwards the unregister outcome into this new local PendingTask.
        PendingTask completedTask = new PendingTask();
        CallbackDispatcher dispatcher = new CallbackDispatcher(completedTask);
        unregisterTask.listeners.add(dispatcher);
        unregisterTask.flushIfComplete();
    }

    /**
     * @return a new LocationRequest
     */
    public static LocationRequest createLocationRequest() {
        // A new request is built on every call, so the settings check and the update registration
        // use equal values.
        return new LocationRequest(
                100, 1000L, 500L, 1000L, Long.MAX_VALUE,
                Long.MAX_VALUE, Integer.MAX_VALUE, 0.0F, true,
                1000L, 0, 0, null, false,
                new WorkSource(null), null);
    }
}
