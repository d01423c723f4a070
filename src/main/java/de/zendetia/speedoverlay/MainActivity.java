/*
 * Hosts the settings screen for the speed overlay service and also handles launch actions that
 * start or stop it without showing any UI. Each option change is committed to the "preferences"
 * SharedPreferences at once and, if the service is running, announced to it with an UPDATE intent.
 * Before any start, ensurePermissions walks a chain of gates: fine location, then overlay, then
 * notifications, then the location provider. Whenever a gate opens a dialog or a system request,
 * the chain returns false. The result callbacks then run the chain again and start the service
 * through startOverlayIfPermitted.
 */
package de.zendetia.speedoverlay;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import java.util.concurrent.atomic.AtomicInteger;

import app.location.LocationProviderBase;

import compat.CompatActivity;
import compat.DecorActionBar;
import dialogs.DialogParams;

import dialogs.DialogBuilder;

import drawables.DrawableLoader;

import enums.EnumValues;

import helpers.AppEnums;

import listeners.ActionSpan;
import listeners.DialogClickListener;
import listeners.GroupSelectListener;
import listeners.LinkSpan;
import listeners.IgnoringLocationCallback;
import listeners.MenuItemHolder;
import listeners.OverlaySeekListener;
import listeners.PrivacyDisclosureListener;
import listeners.SeekBarPrefListener;
import listeners.TemplateTag;
import listeners.TextChangeWatcher;
import listeners.TransparencySeekListener;

import menus.MenuRegistry;

import content.ContextCompat;

import services.ServiceStarter;

import support.compat.PermissionsCompat;

import tasks.DispatchRunnable;

import util.PreferenceHelper;

import viewcompat.ViewHelper;
import viewcompat.ViewIdGenerator;

import widgets.ToolbarWrapper;

/**
 * Lifecycle order matters here: onCreate builds every view and the handler and update task that
 * onResume and onPause use, except when a launch action finishes the activity early.
 */
public class MainActivity extends CompatActivity {
    /**
     * Request codes for permission requests and for results from started activities; the callbacks
     * below dispatch on them.
     */
    private static final int REQUEST_PRECISE_LOCATION = 1;
    private static final int REQUEST_NOTIFICATION_PERMISSION = 2;
    private static final int REQUEST_OVERLAY_PERMISSION = 10;
    private static final int ACTIVITY_RESULT_ENABLE_LOCATION_SERVICE = 12;
    public TextView serviceStatusView;
    public Button startButton;
    public Button stopButton;
    /**
     * Main-looper handler that posts updateTask 100 ms after each resume and removes it on pause,
     * so the task never runs while paused.
     */
    public Handler handler;
    public DispatchRunnable updateTask;
    /**
     * A dialog still showing when the activity is destroyed is cancelled in onDestroy.
     */
    public Dialog dialog;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Held in a field because it must stay referenced for as long as the preference registration
     * should keep working.
     */
    public SeekBarPrefListener seekBarPrefListener;
    public EditText templateInput;
    public EditText backgroundColorInput;
    public TextView templateHelpView;
    public CheckBox accuracyBox;
    public CheckBox coordinatesBox;
    public CheckBox heightBox;
    public CheckBox tapActionsBox;

    /**
     * Click handler for every option checkbox: the clicked view's id picks the preference key to
     * write. The changes are then committed and pushed to a running service.
     */
    public void onCheckBoxClick(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        switch (v.getId()) {
            case R.id.o_showNot:
                prefsEditor.putBoolean("o_showNot", checked);
                break;
            case R.id.o_movable:
                prefsEditor.putBoolean("o_movable", checked);
                // Tap actions stay selectable only while the overlay is movable; onCreate applies
                // the same rule when it restores the boxes.
                tapActionsBox.setEnabled(checked);
                break;
            case R.id.o_unitName:
                prefsEditor.putBoolean("o_unitName", checked);
                break;
            case R.id.o_accuracy:
                prefsEditor.putBoolean("o_accuracy", checked);
                break;
            case R.id.o_coordinates:
                prefsEditor.putBoolean("o_coordinates", checked);
                break;
            case R.id.o_height:
                prefsEditor.putBoolean("o_height", checked);
                break;
            case R.id.o_integer:
                prefsEditor.putBoolean("o_integer", checked);
                break;
            case R.id.o_inverted:
                prefsEditor.putBoolean("o_inverted", checked);
                // Inverting swaps the background colour to white when checked and black when not,
                // and writes it to both the preference and the colour field.
                String colorString = (checked ? "#ffffff" : "#000000");
                prefsEditor.putString("s_backgroundColor", colorString);
                backgroundColorInput.setText(colorString);
                break;
            case R.id.o_start_min:
                prefsEditor.putBoolean("o_start_min", checked);
                break;
            case R.id.o_keep_screen_on:
                prefsEditor.putBoolean("o_keep_screen_on", checked);
                break;
            case R.id.o_notType:
                prefsEditor.putBoolean("o_notType", checked);
                break;
            case R.id.o_customTemplate:
                prefsEditor.putBoolean("o_customTemplate", checked);
                this.setCustomTemplateVisible(checked);
                // Asks the parent to bring the now visible template field into view.
                templateInput.getParent().requestChildFocus(templateInput, templateInput);
                break;
            case R.id.o_tapActions:
                prefsEditor.putBoolean("o_tapActions", checked);
                break;
        }
        // commit() writes synchronously, so the service reads the new values when the UPDATE
        // intent below reaches it.
        prefsEditor.commit();
        this.pushUpdateToService();
    }

    /**
     * Only the button that became checked writes u_mode. The values are 0 to 3, in the same order
     * onCreate uses to restore the selection.
     */
    public void onUnitClick(View v) {
        if (((RadioButton) v).isChecked()) {
            switch (v.getId()) {
                case R.id.a_normal:
                    prefsEditor.putInt("u_mode", 0);
                    break;
                case R.id.b_kmh:
                    prefsEditor.putInt("u_mode", 1);
                    break;
                case R.id.c_knots:
                    prefsEditor.putInt("u_mode", 2);
                    break;
                case R.id.d_mph:
                    prefsEditor.putInt("u_mode", 3);
                    break;
            }
            prefsEditor.commit();
            this.pushUpdateToService();
        }
    }

    /**
     * The start button goes through the full permission chain and does nothing further if any gate
     * is still open. The exit button sends EXIT without any checks.
     */
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.main_button:
                if (!this.ensurePermissions()) return;
                sendServiceIntent(null);
                break;
            case R.id.exit_service_button:
                sendServiceIntent("EXIT");
                break;
        }

        // Runs for both buttons and redraws the status text and button states from
        // OverlayService.running.
        this.refreshServiceStatus();
    }

    /**
     * Either handles a launch action and finishes, or builds the whole settings screen. It also
     * seeds default preferences, migrates old templates, wires listeners and may auto-start the
     * service.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefsEditor is a single editor shared by every handler in this class, and each one
        // commits after writing.
        prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // AppEnums.parseAction maps the intent action to a number. Only 1, 2 and 3 are handled
        // here; any other value falls through to the normal screen.
        if (this.getIntent() != null && this.getIntent().getAction() != null) {
            int simpleAction = AppEnums.parseAction(this.getIntent().getAction());
            Log.i("SpeedOverlay", "IntentAction: " + this.getIntent().getAction() + " -> " + AppEnums.actionName(simpleAction));
            // The && means permissions are checked only for handled actions. If a gate is not met,
            // the method continues and shows the settings screen, where the pending dialog or
            // request is visible.
            if ((simpleAction == 1 || simpleAction == 2 || simpleAction == 3)
                    && this.ensurePermissions()) {
                // Actions 2 and 3 stop a running service. Actions 1 and 3 start a stopped one, so
                // 3 behaves as a toggle.
                if (OverlayService.running && (simpleAction == 2 || simpleAction == 3)) {
                    // service is running and should be stopped
                    this.sendServiceIntent("EXIT");
                    this.closeActivity();
                } else if (simpleAction == 1 || simpleAction == 3) {
                    // service is not running and should be started
                    this.sendServiceIntent(null);
                    this.closeActivity();
                } else {
                    // action 2 while the service is not running: nothing to do
                    this.closeActivity();
                }
                // Returning here skips setContentView. Any code reached on this path must
                // therefore cope with a layout that is not inflated yet.
                return;
            }
        }

        // Sets the View layout from a layout resource. The resource file will be parsed
        // and added to the current hierarchy. There is no need to use addContentView().
        setContentView(R.layout.activity_main);
        // With no app bar, the icon and title setup is skipped completely.
        DecorActionBar appBar = this.getAppBar();
        if (appBar != null)
            appBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME);
        if (appBar != null) {
            // app bar icon
            ToolbarWrapper iconWrapper = appBar.decorToolbar;
            iconWrapper.icon = DrawableLoader.load(iconWrapper.toolbar.getContext(), 2131492865);
            iconWrapper.updateLogo();
            // The app name gets two leading spaces. The title is stored in the wrapper either way,
            // but it is pushed to the toolbar and the pane title only when the show-title flag is
            // set.
            String title = "  " + this.getString(R.string.app_name);
            // app bar title
            ToolbarWrapper titleWrapper = appBar.decorToolbar;
            titleWrapper.titleSet = true;
            titleWrapper.title = title;
            if ((titleWrapper.displayOptions & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                Toolbar toolbar = titleWrapper.toolbar;
                toolbar.setTitle(title);
                if (titleWrapper.titleSet) {
                    ViewHelper.setPaneTitle(toolbar.getRootView(), title);
                }
            }
        }
        // menu to handle onResume updates
        MenuItemHolder menuProvider = new MenuItemHolder(this);
        // Adds the provider to the menu registry and runs the invalidate callback at once so the
        // menu is rebuilt with it.
        MenuRegistry registry = this.menuRegistry;
        registry.providers.add(menuProvider);
        registry.invalidateCallback.run();

        serviceStatusView = this.findViewById(R.id.service_status_text);

        // init buttons
        startButton = this.findViewById(R.id.main_button);
        stopButton = this.findViewById(R.id.exit_service_button);
        // init unit buttons
        RadioGroup modeButtonCollection = this.findViewById(R.id.modeGroup);
        RadioButton aButton = this.findViewById(R.id.a_normal);
        RadioButton bButton = this.findViewById(R.id.b_kmh);
        RadioButton cButton = this.findViewById(R.id.c_knots);
        RadioButton dButton = this.findViewById(R.id.d_mph);
        // init options buttons
        CheckBox checkboxshowNot = this.findViewById(R.id.o_showNot);
        CheckBox checkboxmovable = this.findViewById(R.id.o_movable);
        CheckBox checkboxunitName = this.findViewById(R.id.o_unitName);
        accuracyBox = this.findViewById(R.id.o_accuracy);
        coordinatesBox = this.findViewById(R.id.o_coordinates);
        heightBox = this.findViewById(R.id.o_height);
        CheckBox checkboxinteger = this.findViewById(R.id.o_integer);
        CheckBox checkboxinverted = this.findViewById(R.id.o_inverted);
        CheckBox checkboxstart_min = this.findViewById(R.id.o_start_min);
        CheckBox checkboxkeep_screen_on = this.findViewById(R.id.o_keep_screen_on);
        CheckBox checkboxnotType = this.findViewById(R.id.o_notType);
        CheckBox checkboxcustomTemplate = this.findViewById(R.id.o_customTemplate);
        tapActionsBox = this.findViewById(R.id.o_tapActions);
        // init seekbar
        SeekBar seekbar = this.findViewById(R.id.seekBar);
        SeekBar transparencySeekBar = this.findViewById(R.id.t_seekBar);
        // init inputText
        templateInput = this.findViewById(R.id.d_inputText);
        templateHelpView = this.findViewById(R.id.templateTextView);
        backgroundColorInput = this.findViewById(R.id.e_inputText);
        // init Disclosure TextView
        TextView disclosureTextView = this.findViewById(R.id.disclosureTextView);

        // On API 23+ the sentence gains " or background usage settings". Otherwise both parts are
        // empty and only the first link exists.
        String powerSettingsText;
        String backgroundSettingsText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            powerSettingsText = " or ";
            backgroundSettingsText = "background usage settings";
        } else {
            powerSettingsText = "";
            backgroundSettingsText = "";
        }
        SpannableString disclosureText =
                new SpannableString("If the overlay shows \"No GPS\", when GPS is available, disable any power saving features for this app in the energy/battery settings"
                        + powerSettingsText + backgroundSettingsText + "! This is different for each device and can not be done automatically.");
        // Offsets 108 to 131 cover "energy/battery settings". The 108 characters before it are
        // fixed, so editing the leading text shifts this link.
        disclosureText.setSpan(new LinkSpan(this, 1), 108, 131, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Runs after setContentView, so the warning view can be found here, unlike on the
        // launch-action path.
        this.updateNotificationWarning();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // link on "background usage settings", the fixed sentence end has 70 characters
            disclosureText.setSpan(new LinkSpan(this, 2), 131 + powerSettingsText.length(), disclosureText.length() - 70, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        disclosureTextView.setMovementMethod(LinkMovementMethod.getInstance());
        disclosureTextView.setText(disclosureText);

        // default values
        if (!prefs.contains("u_mode")) {
            // A missing u_mode marks a first launch, and all defaults are written together.
            // s_backgroundColor is not among them, so the colour field starts empty.
            prefsEditor.putInt("u_mode", 1);
            prefsEditor.putInt("s_seek", 70);
            prefsEditor.putInt("t_seek", 45);
            prefsEditor.putBoolean("o_showNot", true);
            prefsEditor.putBoolean("o_movable", true);
            prefsEditor.putBoolean("o_unitName", true);
            prefsEditor.putBoolean("o_accuracy", false);
            prefsEditor.putBoolean("o_coordinates", false);
            prefsEditor.putBoolean("o_height", false);
            prefsEditor.putBoolean("o_integer", false);
            prefsEditor.putBoolean("o_inverted", false);
            prefsEditor.putBoolean("o_start_min", false);
            prefsEditor.putBoolean("o_keep_screen_on", false);
            prefsEditor.putBoolean("o_notType", true);
            prefsEditor.putBoolean("o_customTemplate", false);
            prefsEditor.putBoolean("o_tapActions", false);
            prefsEditor.putString("a_group", "FUSED");
            prefsEditor.commit();
        }

        // A template that is missing or stored as empty is replaced by the default template
        // resource.
        if ("".equals(prefs.getString("s_customTemplate", ""))) {
            prefsEditor.putString("s_customTemplate", this.getString(R.string.default_template));
            prefsEditor.commit();
        }

        // The stored version defaults to 0 when absent. Writing 31 afterwards makes the migration
        // run once per change of that number.
        int storedVersionCode = prefs.getInt("versionCode", 0);

        // 31: current version code
        if (31 != storedVersionCode) {
            // Versions before 25 stored placeholders with underscores. For example,
            // "((latitude_min))" becomes "((latitude-min))", and the same happens for the
            // longitude and seconds variants.
            if (storedVersionCode < 25) {
                String customTemplate = prefs.getString("s_customTemplate", "");
                customTemplate = customTemplate
                        .replaceAll("\\(\\(longitude_sec\\)\\)","((longitude-sec))")
                        .replaceAll("\\(\\(latitude_sec\\)\\)","((latitude-sec))")
                        .replaceAll("\\(\\(longitude_min\\)\\)","((longitude-min))")
                        .replaceAll("\\(\\(latitude_min\\)\\)","((latitude-min))");
                prefsEditor.putString("s_customTemplate", customTemplate);
            }
            prefsEditor.putInt("versionCode", 31);
            prefsEditor.commit();
        }

        // location modes, only the first and third are offered
        for (int mode : EnumValues.values(3)) {
            // Only the modes with ordinals 0 and 2 get a radio button. Each button is added after
            // the four fixed unit buttons that share the same group.
            int ordinal = EnumValues.ordinal(mode);
            if (ordinal == 0 || ordinal == 2) {
                RadioButton modeButton = new RadioButton(this);
                modeButton.setText(AppEnums.modeName(mode));
                modeButton.setOnClickListener(new GroupSelectListener(this, mode));
                int viewId;
                // On API 17+ the id comes from ViewIdGenerator. Older versions claim one from the
                // shared counter below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    viewId = ViewIdGenerator.generateViewId();
                } else {
                    AtomicInteger nextId;
                    int candidate;
                    // Compare-and-set loop: it reads the counter, proposes the next value and
                    // retries if another thread changed the counter in between. The id used is the
                    // value that was read.
                    do {
                        nextId = ViewHelper.nextGeneratedId;
                        viewId = nextId.get();
                        candidate = viewId + 1;
                        // Keeps the counter within 1 to 16777215. After 16777215, the next stored
                        // value wraps to 1.
                        if (candidate > 16777215) {
                            candidate = 1;
                        }
                    } while (!nextId.compareAndSet(viewId, candidate));
                }
                modeButton.setId(viewId);
                // Checks the button whose mode equals the mode stored in preferences, so at most
                // one generated button starts checked.
                modeButton.setChecked(PreferenceHelper.getMode(prefs) == mode);
                modeButtonCollection.addView(modeButton);
            }
        }

        // Maps u_mode 0 to 3 onto the four unit buttons. A value outside that range leaves none of
        // them checked.
        switch (prefs.getInt("u_mode", 1)) {
            case 0:
                aButton.setChecked(true);
                break;
            case 1:
                bButton.setChecked(true);
                break;
            case 2:
                cButton.setChecked(true);
                break;
            case 3:
                dButton.setChecked(true);
                break;
        }

        // The size bar shows the stored value minus 10. With max 150 it covers stored values 10 to
        // 160; the default 70 appears as progress 60.
        seekbar.setMax(150);
        transparencySeekBar.setMax(100);
        // current values
        seekbar.setProgress(prefs.getInt("s_seek", 70) - 10);
        transparencySeekBar.setProgress(prefs.getInt("t_seek", 45));

        checkboxshowNot.setChecked(prefs.getBoolean("o_showNot", true));
        checkboxmovable.setChecked(prefs.getBoolean("o_movable", true));
        checkboxunitName.setChecked(prefs.getBoolean("o_unitName", true));
        accuracyBox.setChecked(prefs.getBoolean("o_accuracy", false));
        coordinatesBox.setChecked(prefs.getBoolean("o_coordinates", false));
        heightBox.setChecked(prefs.getBoolean("o_height", false));
        checkboxinteger.setChecked(prefs.getBoolean("o_integer", false));
        checkboxinverted.setChecked(prefs.getBoolean("o_inverted", false));
        checkboxstart_min.setChecked(prefs.getBoolean("o_start_min", false));
        checkboxkeep_screen_on.setChecked(prefs.getBoolean("o_keep_screen_on", false));
        checkboxnotType.setChecked(prefs.getBoolean("o_notType", true));
        checkboxcustomTemplate.setChecked(prefs.getBoolean("o_customTemplate", false));
        tapActionsBox.setChecked(prefs.getBoolean("o_tapActions", false));
        // Repeats the rule from onCheckBoxClick: tap actions stay disabled while the overlay is
        // not movable.
        tapActionsBox.setEnabled(prefs.getBoolean("o_movable", true));

        templateInput.setText(prefs.getString("s_customTemplate", "Could not load template string!"));
        backgroundColorInput.setText(prefs.getString("s_backgroundColor", ""));

        this.setCustomTemplateVisible(prefs.getBoolean("o_customTemplate", false));

        SpannableString unitTypesLink = new SpannableString(this.getString(R.string.default_template_textSeeUnits));
        unitTypesLink.setSpan(new LinkSpan(this, 3), 0, unitTypesLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        unitTypesLink.setSpan(new RelativeSizeSpan(1.4f), 0, unitTypesLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString fusedModeLink = new SpannableString(this.getString(R.string.default_template_textSeeGroup));
        fusedModeLink.setSpan(new ActionSpan(this, this, 0), 0, fusedModeLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        fusedModeLink.setSpan(new RelativeSizeSpan(1.4f), 0, fusedModeLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString spannedFillers = new SpannableString("");
        CharSequence spannedFullFillerText = spannedFillers;
        // Builds a list of clickable template tags in the form "A,  B,  C". Each tag carries an
        // ActionSpan bound to that tag, with kind 1.
        for (TemplateTag filler : TemplateTag.values()) {
            SpannableString spanned = new SpannableString(filler.resolveValue());
            spanned.setSpan(new ActionSpan(this, filler, 1), 0, spanned.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The separator is left out only while the text built so far is empty, that is, before
            // the first tag.
            spannedFullFillerText = TextUtils.concat(spannedFullFillerText, "".equals(spannedFullFillerText.toString()) ? "" : ",  ", spanned);
        }
        spannedFillers = new SpannableString(spannedFullFillerText);
        // Enlarges the whole tag list to 1.5 times its size, after joining, so the separators are
        // enlarged too.
        spannedFillers.setSpan(new RelativeSizeSpan(1.5f), 0, spannedFillers.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        CharSequence templateHelpText = TextUtils.concat(
                this.getString(R.string.default_template_text),
                unitTypesLink,
                this.getString(R.string.default_template_textFields),
                fusedModeLink,
                this.getString(R.string.default_template_textFillers),
                spannedFillers,
                this.getString(R.string.default_template_textFillersGen));
        templateHelpView.setMovementMethod(LinkMovementMethod.getInstance());
        templateHelpView.setText(templateHelpText);

        seekbar.setOnSeekBarChangeListener(new OverlaySeekListener(this));
        // Preferences hold their listeners weakly, so the activity keeps this one.
        seekBarPrefListener = new SeekBarPrefListener(seekbar);
        prefs.registerOnSharedPreferenceChangeListener(seekBarPrefListener);

        transparencySeekBar.setOnSeekBarChangeListener(new TransparencySeekListener(this));

        templateInput.addTextChangedListener(new TextChangeWatcher(this, 0));
        backgroundColorInput.addTextChangedListener(new TextChangeWatcher(this, 1));

        handler = new Handler(Looper.getMainLooper());
        // updateTask is scheduled only by onResume. Creating it here ensures it exists before the
        // first resume.
        updateTask = new DispatchRunnable(12, this);

        this.pushUpdateToService();
        // With the start option set and every gate passed, the service starts straight from the
        // settings screen.
        if (prefs.getBoolean("o_start_min", false) && ensurePermissions()) this.sendServiceIntent(null);
    }

    /**
     * Cancels a dialog that is still showing so its window does not outlive the activity.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
    }

    /**
     * Drops a pending updateTask so it does not fire while the activity is paused.
     */
    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacks(updateTask);
    }

    /*
     * handling if activity is brought back to front, e.g. with the back button
     * */
    @Override
    public final void onResume() {
        // Schedules updateTask 100 ms after every resume, including the first one after onCreate.
        super.onResume();
        handler.postDelayed(updateTask, 100);
    }

    /**
     * ensure that all necessary things are set to run the service
     * shows a dialog or toast if not ready to run
     *
     * @return true if everything is ok for starting
     */
    public final boolean ensurePermissions() {
        // REQUEST FINE LOCATION
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Show an explanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            if (!prefs.getBoolean("PROMINENT_LOCATION_DISCLOSURE_ACCEPTED", false)) {
                // Show the dialog containing the Google Play "Prominent Disclosure"
                final DialogBuilder dlgDisclosure = new DialogBuilder(this);
                // First step of the gate chain. Without fine location, the disclosure dialog is
                // shown until the user accepts it; its accept listener takes over from there, and
                // declining leaves the state unchanged.
                String disclosureMessage = this.getString(2131558467);
                DialogParams params = dlgDisclosure.params;
                params.message = disclosureMessage;
                PrivacyDisclosureListener acceptListener = new PrivacyDisclosureListener(this);
                Context dialogContext = params.context;
                params.positiveText = dialogContext.getText(R.string.accept);
                params.positiveListener = acceptListener;
                DialogClickListener declineListener = new DialogClickListener(1);
                params.negativeText = dialogContext.getText(R.string.cancel);
                params.negativeListener = declineListener;
                dlgDisclosure.create().show();

                return false;
            }

            // Once the disclosure has been accepted, the system dialog is requested. The
            // REQUEST_PRECISE_LOCATION result reruns this chain.
            PermissionsCompat.requestPermissionsCompat(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PRECISE_LOCATION);
            return false;
        }

        // CHECK SERVICE (OVERLAY) PERMISSION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "Please allow SpeedOverlay to show overlays", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
            return false;
        }

        // REQUEST NOTIFICATIONS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Notifications are requested at most twice, with the count kept in preferences. From
            // 0 a request stores 1, from 1 it stores 2. At 2 the warning is shown and the chain
            // continues without the permission.
            if (prefs.getInt("POST_NOTIFICATIONS_REQUESTS", 0) < 2) {
                prefsEditor.putInt("POST_NOTIFICATIONS_REQUESTS", prefs.getInt("POST_NOTIFICATIONS_REQUESTS", 0) + 1);
                prefsEditor.commit();
                PermissionsCompat.requestPermissionsCompat(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
                return false;
            } else {
                // This can run before setContentView on the launch-action path, which is why
                // updateNotificationWarning tolerates a missing view.
                this.updateNotificationWarning();
            }
        }

        // everything is ready, gather and check location provider
        @Nullable LocationProviderBase locationProvider = PreferenceHelper.createProvider(PreferenceHelper.getMode(prefs), this, new IgnoringLocationCallback());
        // The provider is built for the stored mode with a callback that ignores locations. Only
        // its checkReady result matters, and a null provider counts as ready.
        if (locationProvider != null) {
            // if it returns true, everything is ready and the service can be started
            return locationProvider.checkReady();
        } else {
            return true;
        }
    }

    /**
     * Shows the warning only on API 33+ while notifications are denied and at least one request
     * has been made; in every other case it hides the view.
     */
    public final void updateNotificationWarning() {
        TextView warningTextView = this.findViewById(R.id.warningTextView);
        if (warningTextView == null) {
            return; // may be called when view isn't inflated yet
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && prefs.getInt("POST_NOTIFICATIONS_REQUESTS", 0) > 0) {
            SpannableString notificationWarningText = new SpannableString("The notification permission was denied! To enable the notification allowing toggling and stopping the overlay, please allow notifications for SpeedOverlay. Restart the overlay after allowing notifications.");
            // Offsets 0 to 39 bold "The notification permission was denied!".
            notificationWarningText.setSpan(new StyleSpan(Typeface.BOLD), 0, 39, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Offsets 118 to 137 link "allow notifications" and depend on the exact wording before
            // them.
            notificationWarningText.setSpan(new LinkSpan(this, 0), 118, 137, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            warningTextView.setText(notificationWarningText);
            warningTextView.setMovementMethod(LinkMovementMethod.getInstance());
            warningTextView.setVisibility(View.VISIBLE);
        } else {
            warningTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The location result requires both a granted entry and a live permission check. An empty
     * result array, as after a cancelled request, counts as denied.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PRECISE_LOCATION: {
                // If the request is cancelled for everything, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (ensurePermissions()) {
                        this.startOverlayIfPermitted();
                    }
                } else {
                    Toast.makeText(this, "Please allow precise location access, to use the app.", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            }
            // The warning is refreshed first, whatever the result, because the request counter may
            // now make it visible.
            case REQUEST_NOTIFICATION_PERMISSION: {
                this.updateNotificationWarning();
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ensurePermissions()) {
                        this.startOverlayIfPermitted();
                    }
                } else {
                    Toast.makeText(this, "Please allow notifications for a better user experience.", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            }
        }
    }

    /**
     * resultCode is ignored for the overlay screen; canDrawOverlays is checked again directly, and
     * a granted overlay leads back into the chain.
     */
    @Override
    public final void onActivityResult(int requestCode,
                                       int resultCode,
                                       Intent data) {
        switch (requestCode) {
            case REQUEST_OVERLAY_PERMISSION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "Please allow SpeedOverlay to show an overlay to use the app.", Toast.LENGTH_LONG).show();
                } else {
                    if (ensurePermissions()) {
                        this.startOverlayIfPermitted();
                    }
                }
                break;
            // Any result other than RESULT_OK shows a toast pointing to the location services or
            // the Android GPS API.
            case ACTIVITY_RESULT_ENABLE_LOCATION_SERVICE:
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(this, "Activate Google location Services or switch to the Android GPS Location API", Toast.LENGTH_LONG).show();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the template editor and its help together. The accuracy, coordinates and height boxes
     * are disabled while a custom template is active.
     */
    public final void setCustomTemplateVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        templateHelpView.setVisibility(visibility);
        templateInput.setVisibility(visibility);
        accuracyBox.setEnabled(!visible);
        coordinatesBox.setEnabled(!visible);
        heightBox.setEnabled(!visible);
    }

    /**
     * Exactly one of start and stop is enabled, depending on the static running flag. The status
     * text is tinted green or red.
     */
    public final void refreshServiceStatus() {
        if (OverlayService.running) {
            startButton.setEnabled(false);
            stopButton.setEnabled(true);
            SpannableString spanString = new SpannableString("Service is running!");
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#54bd17")), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            serviceStatusView.setText(spanString);
        } else {
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
            SpannableString spanString = new SpannableString("Service is stopped!");
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#bf360c")), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            serviceStatusView.setText(spanString);
        }
    }

    /**
     * Checks only location and overlay, not notifications, because the chain may continue once the
     * notification requests are used up.
     */
    public final void startOverlayIfPermitted() {
        if (   ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))) {
            Toast.makeText(this, "All permissions granted! Starting...", Toast.LENGTH_SHORT).show();
            sendServiceIntent(null);
        }
    }

    /**
     * A null action starts the service plainly. "EXIT" and "UPDATE" are sent as intent actions the
     * service handles.
     */
    public final void sendServiceIntent(String action) {
        Intent overlay = new Intent(this, OverlayService.class);
        if (action != null) overlay.setAction(action);
        // From API 26 the service is started in the foreground through ServiceStarter, otherwise
        // with startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceStarter.startForegroundService(this, overlay);
        } else {
            this.startService(overlay);
        }
    }

    /**
     * Finishes the activity for launch actions; on API 21+ it also removes the task.
     */
    public final void closeActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.finishAndRemoveTask();
        } else {
            this.finish();
        }
        // Always runs after finishing and moves the task to the background, even when
        // finishAndRemoveTask was used.
        this.moveTaskToBack(true); // also called on 21+
    }

    /**
     * Sends UPDATE only to a running service, since any service intent would otherwise start it.
     */
    public final void pushUpdateToService() {
        if (OverlayService.running) {
            this.sendServiceIntent("UPDATE");
        }
    }
}
