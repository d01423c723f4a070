/*
 * Lets the user drag the overlay window, pinch it to resize, and tap it to hide it, while the
 * "o_movable" preference is on (default true). A one-finger drag moves the window through the
 * service's overlayParams and queues posX/posY. A second finger sets a reference distance, and
 * spreading or pinching from there changes "s_seek". Queued values are applied on up events, and
 * layout changes reach the view through OverlayResizeTask. The listener always consumes the event.
 */
package listeners;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import de.zendetia.speedoverlay.OverlayService;
import tasks.TouchListenerRunnable;

public final class OverlayTouchListener implements View.OnTouchListener {
    public final Context context;
    public final OverlayService service;
    /**
     * Largest distance from the down point seen during this gesture; a release with less than 30
     * counts as a tap.
     */
    public int maxMove;
    public long downTime;
    public int pointerId;
    public int seekValue;
    /**
     * Distance between the two pointers when the second finger went down, or -1 when no pinch has
     * started in this gesture.
     */
    public int startSeek;
    public int startX;
    public int startY;

    public OverlayTouchListener(OverlayService overlayService, Context context) {
        this.service = overlayService;
        this.context = context;
        this.startX = 0;
        this.startY = 0;
        this.maxMove = 0;
        this.downTime = 0;
        this.pointerId = -1;
        this.startSeek = -1;
        this.seekValue = 70;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.service.preferences.getBoolean("o_movable", true)) {
            int rawX = (int) motionEvent.getRawX();
            int rawY = (int) motionEvent.getRawY();
            int actionIndex = motionEvent.getActionIndex();
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps the finger's distance from the window origin, so MOVE places the
                    // window with the same grab point.
                    this.service.touchStartX = Math.abs(this.service.initialX - rawX);
                    this.service.touchStartY = Math.abs(this.service.initialY - rawY);
                    this.startX = rawX;
                    this.startY = rawY;
                    this.maxMove = 0;
                    this.downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    this.service.overlayView.performClick();
                    // A tap counts only when no pinch happened in this gesture, tap actions are
                    // enabled and the finger moved less than 30. A press under 600 ms calls
                    // toggleOverlay(false) and schedules a TouchListenerRunnable after 10 seconds;
                    // a longer press calls toggleOverlay(true) and shows a toast.
                    if (this.pointerId == -1 && this.startSeek == -1 && this.service.preferences.getBoolean("o_tapActions", false) && this.maxMove < 30) {
                        if (System.currentTimeMillis() - this.downTime < 600) {
                            this.service.toggleOverlay(false);
                            new Handler().postDelayed(new TouchListenerRunnable(5, this), 10000);
                        } else {
                            this.service.toggleOverlay(true);
                            Toast.makeText(this.context, "SpeedOverlay hidden!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Resets the pinch state for the next gesture; apply() then saves the
                    // positions and sizes queued during the moves, asynchronously.
                    this.pointerId = -1;
                    this.startSeek = -1;
                    this.service.preferencesEditor.apply();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Only the pinch pointer lifting ends the pinch; startSeek stays set, so the
                    // rest of this gesture cannot count as a tap.
                    if (this.pointerId == actionIndex) {
                        this.pointerId = -1;
                        this.seekValue = 70;
                    }
                    this.service.preferencesEditor.apply();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.service.overlayParams.x = rawX - this.service.touchStartX;
                    this.service.overlayParams.y = rawY - this.service.touchStartY;
                    this.service.initialX = this.service.overlayParams.x;
                    this.service.initialY = this.service.overlayParams.y;
                    this.service.preferencesEditor.putInt("posX", this.service.overlayParams.x);
                    this.service.preferencesEditor.putInt("posY", this.service.overlayParams.y);
                    this.maxMove = Math.max(this.maxMove, OverlayService.distanceBetween(this.service, this.startX, this.startY, rawX, rawY));
                    int newSize = -1;
                    if (this.pointerId != -1 && this.pointerId < motionEvent.getPointerCount()) {
                        try {
                            // Worked example: the pinch started at distance 200 with size 70; at
                            // distance 350 the change is 150, giving 70 + 15 = 85, which is then
                            // clamped to 10..160.
                            int distanceChange = OverlayService.distanceBetween(this.service, (int) motionEvent.getX(), (int) motionEvent.getY(), (int) motionEvent.getX(this.pointerId), (int) motionEvent.getY(this.pointerId)) - this.startSeek;
                            newSize = Math.max(10, Math.min(160, this.seekValue + (distanceChange / 10)));
                            this.service.preferencesEditor.putInt("s_seek", newSize);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    if (this.service.overlayView != null) {
                        // Posting moves the work onto the view's thread; with newSize -1 only the
                        // layout is refreshed.
                        this.service.overlayView.post(new OverlayResizeTask(this, newSize));
                        break;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A third finger is ignored while a pinch runs; the distance from pointer 0 to
                    // the new pointer becomes the reference.
                    if (this.pointerId == -1 || this.pointerId == actionIndex) {
                        this.pointerId = actionIndex;
                        this.startSeek = OverlayService.distanceBetween(this.service, (int) motionEvent.getX(), (int) motionEvent.getY(), (int) motionEvent.getX(this.pointerId), (int) motionEvent.getY(this.pointerId));
                        this.seekValue = this.service.preferences.getInt("s_seek", 70);
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
