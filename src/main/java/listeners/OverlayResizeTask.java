/*
 * A Runnable posted to the overlay view, so the resize runs on the view's thread. A positive size
 * sets the overlay text size; the window layout is then refreshed with the service's current
 * overlay params. A size of zero or less changes only the position.
 */
package listeners;

import de.zendetia.speedoverlay.OverlayService;

public final class OverlayResizeTask implements Runnable {
    public final OverlayTouchListener listener;
    public final int size;

    public OverlayResizeTask(OverlayTouchListener overlayTouchListener, int size) {
    	this.listener = overlayTouchListener;
        this.size = size;
    }

    @Override
    public final void run() {
    	OverlayService overlayService = this.listener.service;
        int size = this.size;
        try {
            if (size > 0) {
                overlayService.overlayView.setTextSize(size);
            }
            overlayService.windowManager.updateViewLayout(overlayService.overlayView, overlayService.overlayParams);
        } catch (Exception ignored) {
        }
    }
}
