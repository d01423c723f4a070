/*
 * A clickable span whose kind decides what a click opens. Kind 0 opens this app's notification
 * settings, kind 1 the app details screen, and kind 2 the battery optimization settings, started
 * for a result with request code 11. Any other kind shows a dialog listing the units that tags
 * accept. Kinds 0 to 2 cast the context to MainActivity, so they need one; the help dialog needs
 * only a Context.
 */
package listeners;

import dialogs.DialogBuilder;
import dialogs.DialogParams;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.style.ClickableSpan;
import android.view.View;

import de.zendetia.speedoverlay.MainActivity;
import de.zendetia.speedoverlay.R;
import enums.EnumStrings;
import enums.EnumValues;

public final class LinkSpan extends ClickableSpan {
    public final Context context;
    public final int kind;

    public LinkSpan(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                MainActivity mainActivity = (MainActivity) this.context;
                // The notification settings screen finds the app through EXTRA_APP_PACKAGE, while
                // the details screen in kind 1 needs a package: URI as its data.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, mainActivity.getPackageName());
                mainActivity.startActivity(intent);
                return;
            case 1:
                Intent detailsIntent = new Intent();
                detailsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                MainActivity activity = (MainActivity) this.context;
                detailsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(detailsIntent);
                return;
            case 2:
                Intent batteryIntent = new Intent();
                batteryIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                ((MainActivity) this.context).startActivityForResult(batteryIntent, 11);
                return;
            default:
                // Help text is built as the intro followed by, for each unit from
                // EnumValues.values(6), a blank line, the unit name and its description.
                CharSequence message = "The following units can be appended to tags using \"-\". For example \"((speed-knots))\" or \"((speed-m_s))\". The default unit is based on the setting in the main menu.\n\n";
                // Worked example: with units A and B, the text is the intro, then two newlines, A,
                // a colon and a newline, A's description, and then the same for B; because the
                // intro already ends in two newlines, four newlines separate it from the first
                // unit.
                StringBuilder sb = new StringBuilder(message);
                for (int unit : EnumValues.values(6)) {
                    sb.append("\n\n");
                    sb.append(EnumStrings.unitName(unit));
                    sb.append(":\n");
                    sb.append(EnumStrings.unitDescription(unit));
                }
                message = sb;
                DialogBuilder builder = new DialogBuilder(this.context);
                DialogParams params = builder.params;
                params.message = message;
                // Kind 2 only dismisses the dialog when the finish button is pressed.
                DialogClickListener dialogClickListener = new DialogClickListener(2);
                params.secondaryText = params.context.getText(R.string.action_finish);
                params.secondaryListener = dialogClickListener;
                builder.create().show();
                return;
        }
    }
}
