package tasks;

import android.os.SystemClock;

import de.zendetia.speedoverlay.OverlayService;

/**
 * kind picks the job. Kind 13 runs every second and shows the GPS status while no fix arrived
 * for more than 5 s, or none yet.
 */
public final class ServiceRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ServiceRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 13:
                OverlayService service = (OverlayService) this.target;
                if (service.lastRefreshTime == -1 || SystemClock.elapsedRealtime() - service.lastRefreshTime > 5000) {
                    service.setOverlayText(OverlayService.buildGpsStatus(service));
                }
                service.handler.postDelayed(this, 1000);
                break;
        }
    }
}
