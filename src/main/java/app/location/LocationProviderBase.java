package app.location;

import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import support.compat.NotificationBuilder;
import support.compat.NotificationBuilderHelper;

/**
 * Base of the location providers and of the notification styles, which share this one class.
 * Providers are built with a context and override the update methods; styles use the no-arg
 * constructor and override the notification methods.
 */
public abstract class LocationProviderBase {
    public final Object context;
    public NotificationBuilder builder;

    public LocationProviderBase(Context context) {
        this.context = context;
    }

    public LocationProviderBase() {
        this.context = null;
    }

    public final void start() {
        startUpdates();
    }

    public final void stop() {
        stopUpdates();
    }

    /**
     * Returns true when the provider may be used now.
     */
    public final boolean checkReady() {
        return connectClient();
    }

    public boolean connectClient() {
        return true;
    }

    public void startUpdates() {
    }

    public void stopUpdates() {
    }

    /**
     * Binds this style to the builder. The builder's setStyle calls back here, and the two
     * checks stop the recursion.
     */
    public final void setBuilder(NotificationBuilder builder) {
        if (this.builder != builder) {
            this.builder = builder;
            if (builder != null) {
                builder.setStyle(this);
            }
        }
    }

    public void applyTo(NotificationBuilderHelper helper) {
    }

    public RemoteViews makeContentView() {
        return null;
    }

    public RemoteViews makeBigContentView() {
        return null;
    }

    public RemoteViews makeHeadsUpContentView() {
        return null;
    }

    /**
     * Records the style's name, so the notification tells which template built it.
     */
    public void addExtras(Bundle extras) {
        String styleName = getStyleName();
        if (styleName != null) {
            extras.putString("androidx.core.app.extra.COMPAT_TEMPLATE", styleName);
        }
    }

    public String getStyleName() {
        return null;
    }
}
