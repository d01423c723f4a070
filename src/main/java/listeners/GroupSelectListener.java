package listeners;

import android.view.View;

import de.zendetia.speedoverlay.MainActivity;
import enums.EnumStrings;

public final class GroupSelectListener implements View.OnClickListener {
    public final MainActivity groupIndexClickListenerMainActivity;
    public final int groupIndexClickListenerIndex;

    /**
     * index is passed to EnumStrings.groupName to get the name that gets stored.
     */
    public GroupSelectListener(MainActivity mainActivity, int index) {
        this.groupIndexClickListenerMainActivity = mainActivity;
        this.groupIndexClickListenerIndex = index;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.groupIndexClickListenerMainActivity;
        // Commits under a_group before pushUpdateToService, so the service is told only after the
        // group is saved.
        mainActivity.prefsEditor.putString("a_group", EnumStrings.groupName(this.groupIndexClickListenerIndex));
        mainActivity.prefsEditor.commit();
        mainActivity.pushUpdateToService();
    }
}
