package support.compat;

/**
 * Marks an activity that checks the request codes of its permission requests; requestPermissionsCompat
 * only tests for it.
 */
public interface RequestCodeValidator {
}
