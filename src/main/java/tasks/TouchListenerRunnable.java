package tasks;

import listeners.OverlayTouchListener;

/**
 * kind picks the job. Kind 5 shows the overlay of an OverlayTouchListener again if it is still
 * hidden.
 */
public final class TouchListenerRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TouchListenerRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                OverlayTouchListener listener = (OverlayTouchListener) this.target;
                if (!listener.service.overlayShown) {
                    listener.service.toggleOverlay(false);
                }
                break;
        }
    }
}
