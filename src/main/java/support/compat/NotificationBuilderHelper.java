package support.compat;

import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

/**
 * Builds the platform Notification.Builder from a NotificationBuilder. The custom views and the
 * extras are kept here too, since below API 24 they are attached after the platform build.
 */
public final class NotificationBuilderHelper {
    public final NotificationBuilder builder;
    public final Notification.Builder platformBuilder;
    public final RemoteViews contentView;
    public final RemoteViews bigContentView;
    public final RemoteViews headsUpContentView;
    public final Bundle extras = new Bundle();
    // The extras of each action in order; build() stores them itself below API 20.
    public final ArrayList<Bundle> actionExtras = new ArrayList<>();

    public NotificationBuilderHelper(NotificationBuilder builder) {
        this.builder = builder;
        Context context = builder.context;
        // Channels exist from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.platformBuilder = new Notification.Builder(context, builder.channelId);
        } else {
            this.platformBuilder = new Notification.Builder(context);
        }
        // Icon, time, flags and the like are set on the builder's own Notification.
        Notification notification = builder.notification;
        this.platformBuilder.setWhen(notification.when)
                .setShowWhen(builder.showWhen)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setSound(notification.sound, notification.audioAttributes)
                .setDefaults(notification.defaults)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(notification.fullScreenIntent,
                        (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(notification.number)
                .setContentTitle(builder.contentTitle)
                .setContentText(builder.contentText)
                .setContentIntent(builder.contentIntent)
                .setPriority(builder.priority)
                .setLocalOnly(builder.localOnly)
                .setColor(builder.color)
                .setVisibility(builder.visibility);
        for (NotificationAction action : builder.actions) {
            addAction(context, action);
        }
        for (Object person : builder.people) {
            this.platformBuilder.addPerson((String) person);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            for (Object person : builder.persons) {
                this.platformBuilder.addPerson((Person) person);
            }
        }
        if (builder.extras != null) {
            this.extras.putAll(builder.extras);
        }
        this.contentView = builder.contentView;
        this.bigContentView = builder.bigContentView;
        this.headsUpContentView = builder.headsUpContentView;
        // From API 24 the platform builder carries the extras and the custom views itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.platformBuilder.setExtras(this.extras);
            if (this.contentView != null) {
                this.platformBuilder.setCustomContentView(this.contentView);
            }
            if (this.bigContentView != null) {
                this.platformBuilder.setCustomBigContentView(this.bigContentView);
            }
            if (this.headsUpContentView != null) {
                this.platformBuilder.setCustomHeadsUpContentView(this.headsUpContentView);
            }
        }
    }

    private void addAction(Context context, NotificationAction action) {
        Notification.Action.Builder actionBuilder;
        // Icon objects exist from API 23; before that only the resource id is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IconCompat icon = action.getIcon();
            actionBuilder = new Notification.Action.Builder(icon != null ? icon.toIcon(context) : null,
                    action.title, action.actionIntent);
        } else {
            actionBuilder = new Notification.Action.Builder(action.iconResId, action.title, action.actionIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            actionBuilder.setAllowGeneratedReplies(action.allowGeneratedReplies);
        }
        actionBuilder.addExtras(action.extras);
        this.platformBuilder.addAction(actionBuilder.build());
        this.actionExtras.add(action.extras);
    }
}
