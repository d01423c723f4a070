package tasks;

import de.zendetia.speedoverlay.MainActivity;

/**
 * kind picks the job. Kind 12 refreshes a MainActivity's service status and runs again a second
 * later, so the status follows a service that starts or stops later.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 12:
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.refreshServiceStatus();
                mainActivity.handler.postDelayed(this, 1000);
                break;
        }
    }
}
