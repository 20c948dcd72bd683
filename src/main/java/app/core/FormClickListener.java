/*
 * A single click listener serves two forms, chosen by the kind each constructor fixes. For kind 0
 * it reads the device form widgets into ProfileData and validates it. Only on SUCCESS does it
 * apply the widgets to the controller's config; otherwise it shows a result message. For kind 1 it
 * parses three vectors and two values into Calibration.Data and saves them for the SensorMode
 * selected in the spinner. Errors from this path are written to the result view.
 */
package app.core;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public final class FormClickListener implements View.OnClickListener {
    // 0: device form, 1: calibration form
    public final int kind;
    public final BasePage owner;
    /**
     * Typed as Object because it holds a CheckBox for kind 0 and an EditText array for kind 1;
     * onClick casts by kind.
     */
    public final Object inputA;
    /**
     * Holds an EditText for kind 0 and an EditText array for kind 1.
     */
    public final Object inputD;
    public final Object inputE;
    public final EditText inputB;
    public final EditText inputC;
    public final Spinner modeSpinner;
    public final TextView resultView;

    public FormClickListener(DeviceInfo owner, Spinner modeSpinner, CheckBox sharedFlag, EditText offsetEdit, EditText rateEdit, EditText deviceIdEdit, EditText timeoutEdit, TextView resultView) {
        this.kind = 0;
        this.owner = owner;
        this.modeSpinner = modeSpinner;
        this.inputA = sharedFlag;
        this.inputB = offsetEdit;
        this.inputC = rateEdit;
        this.inputD = deviceIdEdit;
        this.inputE = timeoutEdit;
        this.resultView = resultView;
    }

    public FormClickListener(SettingsPage owner, EditText[] accelEdits, EditText[] gyroEdits, EditText[] magEdits, EditText biasEdit, EditText scaleEdit, Spinner modeSpinner, TextView resultView) {
        this.kind = 1;
        this.owner = owner;
        this.inputA = accelEdits;
        this.inputD = gyroEdits;
        this.inputE = magEdits;
        this.inputB = biasEdit;
        this.inputC = scaleEdit;
        this.modeSpinner = modeSpinner;
        this.resultView = resultView;
    }

    @Override
    public void onClick(View view) {
        // Any kind other than 0 takes the calibration path; the constructors only ever set 0 or 1.
        switch (kind) {
            default: {
                EditText[] accel = (EditText[]) inputA;
                EditText[] gyro = (EditText[]) inputD;
                EditText[] mag = (EditText[]) inputE;
                SettingsPage page = (SettingsPage) owner;
                try {
                    Calibration.Data data = new Calibration.Data(SettingsPage.parseVector(accel), SettingsPage.parseVector(gyro), SettingsPage.parseVector(mag), SettingsPage.parseValue(inputB), SettingsPage.parseValue(inputC));
                    // The spinner position indexes SensorMode.values(), so the spinner items must
                    // follow the enum's order and count.
                    SensorMode mode = SensorMode.values()[modeSpinner.getSelectedItemPosition()];
                    page.target.save(mode, data);
                    resultView.setText(StringDecoder.decode(new byte[]{},
                            new byte[]{}).concat(SettingsPage.describeMode(mode)));
                } catch (IllegalArgumentException e) {
                    resultView.setText(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
                } catch (IllegalStateException e) {
                    // An IllegalStateException's own message is shown to the user unchanged.
                    resultView.setText(e.getMessage());
                }
                break;
            }
            case 0: {
                DeviceInfo owner = (DeviceInfo) this.owner;
                // As on the calibration path, the spinner position must line up with
                // ConfigHolder.Mode's declaration order.
                ConfigHolder.Mode mode = ConfigHolder.Mode.values()[modeSpinner.getSelectedItemPosition()];
                CheckBox sharedFlag = (CheckBox) inputA;
                boolean shared = sharedFlag.isChecked();
                EditText offsetEdit = inputB;
                String offset = offsetEdit.getText().toString();
                EditText rateEdit = inputC;
                String rate = rateEdit.getText().toString();
                EditText deviceIdEdit = (EditText) inputD;
                String deviceId = deviceIdEdit.getText().toString();
                EditText timeoutEdit = (EditText) inputE;
                String timeout = timeoutEdit.getText().toString();
                ProfileData data = new ProfileData(owner.controller, mode, shared, offset, rate, deviceId, timeout);
                // Validation runs on a snapshot of the strings; nothing is written to the config
                // unless the result is SUCCESS.
                DeviceInfo.FormResult result = DeviceInfo.validate(data);
                if (result == DeviceInfo.FormResult.SUCCESS) {
                    // The config is updated from the widgets themselves, not from the validated
                    // snapshot, and the selected mode is not passed here.
                    DeviceInfo.applyInputs(owner.controller.getConfig(), sharedFlag, offsetEdit, rateEdit, deviceIdEdit, timeoutEdit);
                    resultView.setText(StringDecoder.decode(new byte[]{},
                            new byte[]{}).concat(DeviceInfo.describeMode(mode)));
                    return;
                } else {
                    // INVALID gets a fixed message; every other non-success result is turned into
                    // text by describeResult.
                    if (result == DeviceInfo.FormResult.INVALID) {
                        resultView.setText(StringDecoder.decode(new byte[]{},
                                new byte[]{}));
                        return;
                    }
                    resultView.setText(DeviceInfo.describeResult(result));
                    return;
                }
            }
        }
    }
}
