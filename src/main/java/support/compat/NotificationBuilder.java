/*
 * Collects notification content and builds a platform Notification, choosing a path by SDK level.
 * build creates a NotificationBuilderHelper from this builder and lets the style apply itself to
 * the helper's platform builder. It then builds the notification, attaching extras and content
 * views as each API level allows. After that, the style's own content, big and heads-up views
 * override earlier ones, and the style may add extras last. setStyle links a style back to this
 * builder, and setFlag edits the flags of the notification created in the constructor.
 */
package support.compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RemoteViews;

import java.util.ArrayList;

import apicompat.Api16Impl;
import apicompat.Api20Impl;
import apicompat.Api21Impl;
import app.location.LocationProviderBase;

public final class NotificationBuilder {
    public final ArrayList<NotificationAction> actions = new ArrayList<>();

    public final ArrayList<NotificationAction> invisibleActions = new ArrayList<>();
    public final ArrayList persons = new ArrayList<>();
    public final boolean showWhen = true;
    public boolean localOnly = false;
    public LocationProviderBase style;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public RemoteViews contentView;
    public RemoteViews bigContentView;
    public int color = 0;

    public String channelId;
    /**
     * Created in the constructor; setFlag and the constructor's defaults write straight into it.
     */
    public final Notification notification;
    public final Context context;
    public final ArrayList people;
    public final boolean autoGroup = true;
    public RemoteViews headsUpContentView;
    public int priority;
    public Bundle extras;
    public int visibility;

    /**
     * Constructor. Automatically sets the when field to current time.
     */
    public NotificationBuilder(Context context, String channelId) {
        notification = new Notification();
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        priority = Notification.PRIORITY_DEFAULT;
        people = new ArrayList<>();
    }

    /**
     * Caps text at 5120 characters, for example a 6000-character title keeps its first 5120
     * characters. Null is returned as null.
     */
    public static CharSequence limitCharSequence(String cs) {
        if (cs == null) return cs;

        if (cs.length() > 5120) {
            return cs.subSequence(0, 5120);
        }
        return cs;
    }

    public final Notification build() {
        NotificationBuilderHelper helper = new NotificationBuilderHelper(this);
        NotificationBuilder builder = helper.builder;
        LocationProviderBase style = builder.style;
        // Runs before any build call, so whatever the style sets on the platform builder is part
        // of the result.
        if (style != null) {
            style.applyTo(helper);
        }
        // The style's content view is fetched now and applied after the version-specific build, so
        // it wins over the views chosen there.
        RemoteViews styleContentView = style != null
                ? style.makeContentView()
                : null;
        Notification notification;
        // On API 24 and up the platform builder builds directly, and the helper's separate views
        // and extras are not applied here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = helper.platformBuilder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification = helper.platformBuilder.build();
        } else {
            RemoteViews contentView = helper.contentView;
            RemoteViews bigContentView = helper.bigContentView;
            Bundle extras = helper.extras;
            // API 21 to 23: extras are set on the builder, then the helper's content, big and
            // heads-up views replace the built ones when present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Api20Impl.setExtras(helper.platformBuilder, extras);
                notification = helper.platformBuilder.build();
                if (contentView != null) {
                    notification.contentView = contentView;
                }
                if (bigContentView != null) {
                    Api16Impl.setBigContentView(notification, bigContentView);
                }
                RemoteViews headsUpContentView = helper.headsUpContentView;
                if (headsUpContentView != null) {
                    Api21Impl.setHeadsUpContentView(notification, headsUpContentView);
                }
            } else {
                SparseArray<Bundle> actionExtrasMap;
                // Only API 20 reaches this branch, because API 21 and up took the branch above;
                // heads-up views are not set here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    Api20Impl.setExtras(helper.platformBuilder, extras);
                    notification = helper.platformBuilder.build();
                    if (contentView != null) {
                        notification.contentView = contentView;
                    }
                    if (bigContentView != null) {
                        Api16Impl.setBigContentView(notification, bigContentView);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On API 19 the per-action extras are packed into a SparseArray under
                    // "android.support.actionExtras" before the extras are set.
                    actionExtrasMap = JellybeanExtras.buildActionExtrasMap(helper.actionExtras);
                    if (actionExtrasMap != null) {
                        extras.putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);
                    }
                    Api20Impl.setExtras(helper.platformBuilder, extras);
                    notification = helper.platformBuilder.build();
                    if (contentView != null) {
                        notification.contentView = contentView;
                    }
                    if (bigContentView != null) {
                        Api16Impl.setBigContentView(notification, bigContentView);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = helper.platformBuilder.build();
                    Bundle compatExtras = JellybeanExtras.getExtras(notification);
                    // On API 16 to 18, helper extras are merged in afterwards without overwriting.
                    // For example, helper extras {a, b} against notification extras already
                    // holding a: only b is added.
                    Bundle mergeBundle = new Bundle(extras);
                    for (String key : extras.keySet()) {
                        if (compatExtras.containsKey(key)) {
                            mergeBundle.remove(key);
                        }
                    }
                    compatExtras.putAll(mergeBundle);
                    actionExtrasMap = JellybeanExtras.buildActionExtrasMap(helper.actionExtras);
                    if (actionExtrasMap != null) {
                        JellybeanExtras.getExtras(notification)
                                .putSparseParcelableArray("android.support.actionExtras", actionExtrasMap);
                    }
                    if (contentView != null) {
                        notification.contentView = contentView;
                    }
                    if (bigContentView != null) {
                        Api16Impl.setBigContentView(notification, bigContentView);
                    }
                } else {
                    // Below API 16 the legacy getNotification is used, and no extras or helper
                    // views are attached.
                    notification = helper.platformBuilder.getNotification();
                }
            }
        }
        // A style content view takes precedence over the builder's own contentView; when neither
        // is set, the view from the build above stays.
        if (styleContentView != null) {
            notification.contentView = styleContentView;
        } else if (builder.contentView != null) {
            notification.contentView = builder.contentView;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && style != null) {
            RemoteViews bigContentViewStyle = style.makeBigContentView();
            if (bigContentViewStyle != null) {
                Api16Impl.setBigContentView(notification, bigContentViewStyle);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && style != null) {
            // builder.style is the same object as style, read from the helper's builder at 610.
            RemoteViews headsUpStyle = builder.style.makeHeadsUpContentView();
            if (headsUpStyle != null) {
                Api21Impl.setHeadsUpContentView(notification, headsUpStyle);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && style != null) {
            Bundle extras = JellybeanExtras.getExtras(notification);
            // The extras bundle is checked for null before the style adds to it.
            if (extras != null) {
                style.addExtras(extras);
            }
        }
        return notification;
    }

    /**
     * Sets or clears bits on the notification's flags. For example, mask 0x10 turns flags 0x2 into
     * 0x12 when value is true, and back to 0x2 when false.
     */
    public final void setFlag(int mask, boolean value) {
        Notification target = notification;
        if (value) {
            target.flags |= mask;
        } else {
            target.flags &= ~mask;
        }
    }

    public final void setStyle(LocationProviderBase style) {
        // Setting the same instance again does nothing. A non-null style gets this builder through
        // setBuilder, while null just clears the field.
        if (this.style != style) {
            this.style = style;
            if (style != null) {
                style.setBuilder(this);
            }
        }
    }

}
