/*
 * Recomputes which settings controls are enabled from the spinner selections, a checkbox and
 * whether the device is a tablet, then refreshes a summary label. Enabling cascades: a tablet with
 * mode ENABLED unlocks the three profile spinners. A type and subtype choice other than NONE or
 * CUSTOM also unlocks the first two checkboxes. A GRID, LIST or DETAIL range further unlocks the
 * third checkbox. That box being checked unlocks the input field.
 */
package app.core;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public final class SettingsUpdater implements Runnable {
    public final Activity activity;
    public final Spinner modeSpinner;
    public final Spinner typeSpinner;
    public final Spinner subtypeSpinner;
    public final Spinner rangeSpinner;
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;
    public final CheckBox thirdCheckBox;
    public final EditText inputField;
    public final TextView summaryView;

    public SettingsUpdater(Activity activity, Spinner modeSpinner, Spinner typeSpinner,
                           Spinner subtypeSpinner, Spinner rangeSpinner,
                           CheckBox firstCheckBox, CheckBox secondCheckBox, CheckBox thirdCheckBox,
                           EditText inputField, TextView summaryView) {
        this.activity = activity;
        this.modeSpinner = modeSpinner;
        this.typeSpinner = typeSpinner;
        this.subtypeSpinner = subtypeSpinner;
        this.rangeSpinner = rangeSpinner;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.thirdCheckBox = thirdCheckBox;
        this.inputField = inputField;
        this.summaryView = summaryView;
    }

    @Override
    public final void run() {
        boolean isTablet = DeviceInfo.isTablet(activity);
        Spinner spinner = this.modeSpinner;
        // Spinner positions are compared with enum ordinals, so each spinner's item order must
        // match its enum's declaration order. On a non-tablet every control below stays disabled.
        boolean experimentalAvailable = isTablet && spinner.getSelectedItemPosition() == ConfigHolder.ConfigMode.ENABLED.ordinal();
        Spinner spinner2 = this.typeSpinner;
        Spinner spinner3 = this.subtypeSpinner;
        // The result is false when the type spinner sits at NONE or the subtype spinner sits at
        // CUSTOM.
        boolean hasOwnChoice = spinner2.getSelectedItemPosition() != Profile.Level2.NONE.ordinal()
                && spinner3.getSelectedItemPosition() != Profile.Kind.CUSTOM.ordinal();
        spinner2.setEnabled(experimentalAvailable);
        spinner3.setEnabled(experimentalAvailable);
        Spinner spinner4 = this.rangeSpinner;
        spinner4.setEnabled(experimentalAvailable);
        CheckBox checkBox = this.firstCheckBox;
        checkBox.setEnabled(experimentalAvailable && hasOwnChoice);
        checkBox = this.secondCheckBox;
        checkBox.setEnabled(experimentalAvailable && hasOwnChoice);
        // The range position is used directly as an index into ViewMode.values().
        Profile.ViewMode phoneTypeValue = Profile.ViewMode.values()[spinner4.getSelectedItemPosition()];
        boolean isOfficial = experimentalAvailable && hasOwnChoice
                && (phoneTypeValue == Profile.ViewMode.GRID
                        || phoneTypeValue == Profile.ViewMode.LIST
                        || phoneTypeValue == Profile.ViewMode.DETAIL);
        checkBox = this.thirdCheckBox;
        checkBox.setEnabled(isOfficial);
        EditText editText = this.inputField;
        // At this point checkBox holds thirdCheckBox. The field is therefore enabled only when
        // that box is both enabled and checked.
        boolean controlsEnabled = isOfficial && checkBox.isChecked();
        editText.setEnabled(controlsEnabled);
        // The summary depends only on the mode selection, so it is refreshed on every run whatever
        // the tablet status.
        String openMode = DeviceInfo.describe(ConfigHolder.ConfigMode.values()[spinner.getSelectedItemPosition()]);
        this.summaryView.setText(openMode);
    }
}
