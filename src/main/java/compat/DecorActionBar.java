package compat;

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
     * Only the bits in mask change. Example: options 2 with mask 2 on 8 gives 10.
     */
    public final void setDisplayOptions(int options, int mask) {
        ToolbarWrapper wrapper = this.decorToolbar;
        wrapper.displayOptions = (options & mask) | (wrapper.displayOptions & ~mask);
        wrapper.updateLogo();
        // 8: title is shown
        wrapper.toolbar.setTitle((wrapper.displayOptions & 8) != 0 ? wrapper.title : null);
    }
}
