package widgets;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

/**
 * Holds what the app bar shows on its Toolbar. Display option 2 shows the icon, 8 the title.
 */
public final class ToolbarWrapper {
    public final Toolbar toolbar;
    public Drawable icon;
    public CharSequence title;
    public boolean titleSet;
    public int displayOptions = 8;

    public ToolbarWrapper(Toolbar toolbar) {
        this.toolbar = toolbar;
        this.title = toolbar.getTitle();
    }

    public final void updateLogo() {
        toolbar.setLogo((displayOptions & 2) != 0 ? icon : null);
    }
}
