/*
 * Holds two MenuItem slots, null until set from outside, together with a Context.
 */
package listeners;

import android.content.Context;
import android.view.MenuItem;

public final class MenuItemHolder {
    public MenuItem firstItem;
    public MenuItem secondItem;
    public final Context context;

    public MenuItemHolder(Context context) {
        this.context = context;
    }
}
