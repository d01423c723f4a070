package compat;

import android.app.ActionBar;

import widgets.ToolbarWrapper;

/**
 * App bar over a ToolbarWrapper.
 */
public final class DecorActionBar {
    public final ToolbarWrapper decorToolbar;

    public DecorActionBar(ToolbarWrapper decorToolbar) {
        this.decorToolbar = decorToolbar;
    }

    /**
     * Only the bits in mask change: DISPLAY_SHOW_HOME with that mask, on DISPLAY_SHOW_TITLE, gives
     * both.
     */
    public final void setDisplayOptions(int options, int mask) {
        ToolbarWrapper wrapper = this.decorToolbar;
        wrapper.displayOptions = (options & mask) | (wrapper.displayOptions & ~mask);
        wrapper.updateLogo();
        wrapper.toolbar.setTitle((wrapper.displayOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0 ? wrapper.title : null);
    }
}
