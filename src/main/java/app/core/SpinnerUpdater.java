/*
 * Runnable that enables or disables input fields to match a spinner's selection, using the mode
 * fixed by its constructor. Modes 0 and 1 run the same code: the checkbox and every edit text are
 * enabled only while the activity is resumed and the CUSTOM entry is selected, and the status view
 * shows a description of the selected mode. Any other mode, including the 2 set by the
 * five-argument constructor, enables four edit texts only for the MANUAL entry. Fields are loosely
 * typed so both constructors can share them, and run casts them back according to mode.
 */
package app.core;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public final class SpinnerUpdater implements Runnable {
    public final int mode;
    /**
     * Holds an Activity in modes 0 and 1 and an EditText otherwise; both implement
     * KeyEvent.Callback.
     */
    public final KeyEvent.Callback activity;
    public final Spinner spinner;
    public final TextView checkBox;
    /**
     * An EditText array in modes 0 and 1, a single EditText otherwise.
     */
    public final Object texts;
    public final TextView statusView;

    public SpinnerUpdater(Activity activity, Spinner connectionSpinner, CheckBox allowSelectChallenge, EditText[] remoteProbeEditTexts, TextView connectionStatusMessage, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.spinner = connectionSpinner;
        this.checkBox = allowSelectChallenge;
        this.texts = remoteProbeEditTexts;
        this.statusView = connectionStatusMessage;
    }

    public SpinnerUpdater(Spinner batterySaverSpinner, EditText capHintTextView, EditText customChargeSpinner, EditText customDischargeSpinner, EditText customToleranceSpinner) {
        this.mode = 2;
        this.spinner = batterySaverSpinner;
        // Arguments go into the shared fields in this order, and the default branch of run casts
        // each field back to EditText.
        this.activity = capHintTextView;
        this.checkBox = customChargeSpinner;
        this.texts = customDischargeSpinner;
        this.statusView = customToleranceSpinner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Activity activity = (Activity) this.activity;
                Spinner spinner = this.spinner;
                // Position is compared with an enum ordinal, so spinner entries must follow
                // ConfigHolder.Mode declaration order; the same position indexes Mode.values() for
                // the status text.
                boolean isResumed = DeviceInfo.isResumed(activity) && spinner.getSelectedItemPosition() == ConfigHolder.Mode.CUSTOM.ordinal();
                ((CheckBox) checkBox).setEnabled(isResumed);
                for (EditText editText : (EditText[]) this.texts) {
                    editText.setEnabled(isResumed);
                }
                this.statusView.setText(DeviceInfo.describe(ConfigHolder.Mode.values()[spinner.getSelectedItemPosition()]));
                return;
            }
            case 1: {
                Activity activity2 = (Activity) this.activity;
                Spinner spinner2 = this.spinner;
                boolean isResumed2 = DeviceInfo.isResumed(activity2) && spinner2.getSelectedItemPosition() == ConfigHolder.Mode.CUSTOM.ordinal();
                ((CheckBox) checkBox).setEnabled(isResumed2);
                for (EditText editText2 : (EditText[]) this.texts) {
                    editText2.setEnabled(isResumed2);
                }
                this.statusView.setText(DeviceInfo.describe(ConfigHolder.Mode.values()[spinner2.getSelectedItemPosition()]));
                return;
            }
            // As above, spinner positions must follow ConnState declaration order.
            default: {
                // The fields are only editable for the manual setting.
                boolean z = this.spinner.getSelectedItemPosition() == ConnState.MANUAL.ordinal();
                ((EditText) this.activity).setEnabled(z);
                ((EditText) checkBox).setEnabled(z);
                ((EditText) this.texts).setEnabled(z);
                ((EditText) this.statusView).setEnabled(z);
                return;
            }
        }
    }
}
