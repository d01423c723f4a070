/*
 * Handles acceptance of the location disclosure dialog: it stores
 * PROMINENT_LOCATION_DISCLOSURE_ACCEPTED as true with a synchronous commit, so the flag is saved
 * before ensurePermissions runs.
 */
package listeners;

import android.content.DialogInterface;

import de.zendetia.speedoverlay.MainActivity;

public final class PrivacyDisclosureListener implements DialogInterface.OnClickListener {
    public final MainActivity prominentLocationDisclosureActivity;

    public PrivacyDisclosureListener(MainActivity mainActivity) {
        this.prominentLocationDisclosureActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.prominentLocationDisclosureActivity;
        mainActivity.prefsEditor.putBoolean("PROMINENT_LOCATION_DISCLOSURE_ACCEPTED", true);
        mainActivity.prefsEditor.commit();
        mainActivity.ensurePermissions();
    }
}
