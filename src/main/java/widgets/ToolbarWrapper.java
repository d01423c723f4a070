package widgets;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

/**
 * Holds what the app bar shows on its Toolbar, as the ActionBar display options ask.
 */
public final class ToolbarWrapper {
    public final Toolbar toolbar;
    public Drawable icon;
    public CharSequence title;
    public boolean titleSet;
    public int displayOptions = ActionBar.DISPLAY_SHOW_TITLE;

    public ToolbarWrapper(Toolbar toolbar) {
        this.toolbar = toolbar;
        this.title = toolbar.getTitle();
    }

    public final void updateLogo() {
        toolbar.setLogo((displayOptions & ActionBar.DISPLAY_SHOW_HOME) != 0 ? icon : null);
    }
}
