package support.compat;

/**
 * Receives permission results; the signature matches Activity's own, so an activity implements
 * it by declaring the interface.
 */
public interface PermissionResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
