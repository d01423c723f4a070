package compat;

import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Handler;
import android.os.Looper;

public abstract class NmeaListenerHelper {

    /**
     * Sentences arrive on the main looper.
     */
    public static boolean addNmeaListener(LocationManager locationManager, OnNmeaMessageListener listener) {
        return locationManager.addNmeaListener(listener, new Handler(Looper.getMainLooper()));
    }
}
