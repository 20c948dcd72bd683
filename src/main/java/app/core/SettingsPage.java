package app.core;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivel.android.R;

/** The sensor-calibration page: accelerometer, gyroscope and magnetometer offsets, bias, scale and sensor mode. */
public final class SettingsPage extends BasePage {
    public final Calibration target = Calibration.DEVICE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createColumn();
        EditText[] accel = addVector(R.id.calibration_accel, R.string.calibration_accel);
        EditText[] gyro = addVector(R.id.calibration_gyro, R.string.calibration_gyro);
        EditText[] mag = addVector(R.id.calibration_mag, R.string.calibration_mag);
        EditText bias = addEdit(R.id.calibration_bias, R.string.calibration_bias);
        EditText scale = addEdit(R.id.calibration_scale, R.string.calibration_scale);
        Spinner mode = addSpinner(R.id.calibration_mode, SensorMode.values(), () -> { });
        TextView result = addText(R.id.calibration_result, 0);
        addButton(R.id.calibration_save, R.string.calibration_save,
                new FormClickListener(this, accel, gyro, mag, bias, scale, mode, result));
    }

    /** Three fields (x, y, z) under one label; the first takes the id. */
    public final EditText[] addVector(int id, int label) {
        addText(0, label);
        EditText[] fields = new EditText[3];
        for (int i = 0; i < 3; i++) {
            fields[i] = addEdit(i == 0 ? id : 0, R.string.calibration_axis);
        }
        return fields;
    }

    public static float[] parseVector(EditText[] fields) {
        float[] vector = new float[fields.length];
        for (int i = 0; i < fields.length; i++) {
            vector[i] = parseValue(fields[i]);
        }
        return vector;
    }

    /** The field's number; a field that holds none throws NumberFormatException. */
    public static float parseValue(Object field) {
        return Float.parseFloat(((TextView) field).getText().toString().trim());
    }

    public static String describeMode(SensorMode mode) {
        return DeviceInfo.describe(mode);
    }
}
