package listeners;

import dialogs.DialogBuilder;
import dialogs.DialogParams;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import de.zendetia.speedoverlay.MainActivity;
import de.zendetia.speedoverlay.R;
import enums.EnumStrings;
import enums.EnumValues;

/**
 * Clickable text span. kind selects which settings screen or help dialog opens.
 */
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
            // For kinds 0 to 2 the context must be a MainActivity, or the cast throws
            // ClassCastException.
            case 0:
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                MainActivity mainActivity = (MainActivity) this.context;
                // The package extra limits the notification settings screen to this app.
                intent.putExtra("android.provider.extra.APP_PACKAGE", mainActivity.getPackageName());
                mainActivity.startActivity(intent);
                return;
            case 1:
                Intent intent2 = new Intent();
                intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                MainActivity mainActivity2 = (MainActivity) this.context;
                // The details screen is chosen by a package: URI, which here is "package:"
                // followed by this app's package name.
                intent2.setData(Uri.parse("package:" + mainActivity2.getPackageName()));
                mainActivity2.startActivity(intent2);
                return;
            case 2:
                Intent intent3 = new Intent();
                intent3.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                ((MainActivity) this.context).startActivityForResult(intent3, 11);
                return;
            default:
                // Help text is built as the intro followed by, for each unit from EnumValues.values(6), a
                // blank line, the unit name and its description.
                CharSequence charSequence = "The following units can be appended to tags using \"-\". For example \"((speed-knots))\" or \"((speed-m_s))\". The default unit is based on the setting in the main menu.\n\n";
                StringBuilder sb = new StringBuilder(charSequence);
                for (int unit : EnumValues.values(6)) {
                    sb.append("\n\n");
                    sb.append(EnumStrings.unitName(unit));
                    sb.append(":\n");
                    sb.append(EnumStrings.unitDescription(unit));
                }
                charSequence = sb;
                DialogBuilder builder = new DialogBuilder(this.context);
                DialogParams params = (DialogParams) builder.params;
                params.message = charSequence;
                // Kind 2 only dismisses the dialog, and the button shows the finish label.
                DialogClickListener dialogClickListener = new DialogClickListener(2);
                DialogInterface.OnClickListener onClickListener = dialogClickListener;
                params.secondaryText = params.context.getText(R.string.action_finish);
                params.secondaryListener = onClickListener;
                builder.create().show();
                return;
        }
    }
}
