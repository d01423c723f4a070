package helpers;

import android.app.Activity;

import content.ContextCompat;
import support.compat.PermissionResultCallback;

/**
 * Kind 1 (the only kind): reports the current state of each permission to the activity, which
 * must be a PermissionResultCallback. Used where no runtime request dialog exists.
 */
public final class PermissionResultRunnable implements Runnable {
    public final String[] permissions;
    public final Activity activity;
    public final int requestCode;
    public final int kind;

    public PermissionResultRunnable(String[] permissions, Activity activity, int requestCode, int kind) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int[] grantResults = new int[this.permissions.length];
        for (int i = 0; i < this.permissions.length; i++) {
            grantResults[i] = ContextCompat.checkSelfPermission(this.activity, this.permissions[i]);
        }
        ((PermissionResultCallback) this.activity).onRequestPermissionsResult(this.requestCode, this.permissions, grantResults);
    }
}
