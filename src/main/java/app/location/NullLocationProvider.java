/*
 * Provider whose start and stop do nothing, so its callback never receives a location.
 */
package app.location;

import android.content.Context;

/**
 * Location provider that delivers no updates.
 */
public final class NullLocationProvider extends LocationProviderBase {

    public NullLocationProvider(Context context) {
        super(context);
    }

    @Override
    public final void startUpdates() {
    }

    @Override
    public final void stopUpdates() {
    }
}
