/*
 * Stores a group chosen by a click: onClick writes EnumStrings.groupName(mode) to the "a_group"
 * preference and commits it synchronously, so the write is finished before MainActivity pushes the
 * update to the service.
 */
package listeners;

import android.view.View;

import de.zendetia.speedoverlay.MainActivity;
import enums.EnumStrings;

public final class GroupSelectListener implements View.OnClickListener {
    public final MainActivity mainActivity;
    public final int mode;

    /**
     * mode is passed to EnumStrings.groupName to get the name that gets stored.
     */
    public GroupSelectListener(MainActivity mainActivity, int mode) {
        this.mainActivity = mainActivity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.mainActivity;
        mainActivity.prefsEditor.putString("a_group", EnumStrings.groupName(this.mode));
        mainActivity.prefsEditor.commit();
        mainActivity.pushUpdateToService();
    }
}
