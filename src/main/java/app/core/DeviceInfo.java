package app.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivel.android.R;

import java.util.Locale;

/**
 * The device page: the device form (network passthrough mode and its fields), the device-profile form (profile of
 * the active instance slot, applied to the device's ConfigHolder) and the device summary.
 */
public final class DeviceInfo extends BasePage {

    public enum FormResult {
        SUCCESS, INVALID, OUT_OF_RANGE, MISSING_ID
    }

    public final ConfigHolder controller = ConfigHolder.DEVICE;
    public Runnable profileUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createColumn();

        EditText[] fields = new EditText[4];
        CheckBox[] shared = new CheckBox[1];
        TextView[] result = new TextView[1];
        Spinner mode = addSpinner(R.id.device_mode, ConfigHolder.Mode.values(), () -> {
            if (result[0] != null) {
                new SpinnerUpdater(this, findViewById(R.id.device_mode), shared[0], fields, result[0], 0).run();
            }
        });
        shared[0] = addCheckBox(R.id.device_shared, R.string.device_shared);
        fields[0] = addEdit(R.id.device_offset, R.string.device_offset);
        fields[1] = addEdit(R.id.device_rate, R.string.device_rate);
        fields[2] = addEdit(R.id.device_id, R.string.device_id);
        fields[3] = addEdit(R.id.device_timeout, R.string.device_timeout);
        result[0] = addText(R.id.device_result, 0);
        addButton(R.id.device_save, R.string.device_save,
                new FormClickListener(this, mode, shared[0], fields[0], fields[1], fields[2], fields[3], result[0]));
        ProfileData config = controller.getConfig();
        if (config != null) {
            mode.setSelection(config.mode.ordinal());
            applyInputs(config, shared[0], fields[0], fields[1], fields[2], fields[3]);
        }

        Spinner profileMode = addSpinner(R.id.profile_mode, ConfigHolder.ConfigMode.values(), this::updateProfileForm);
        Spinner level = addSpinner(R.id.profile_level, Profile.Level2.values(), this::updateProfileForm);
        Spinner kind = addSpinner(R.id.profile_kind, Profile.Kind.values(), this::updateProfileForm);
        Spinner view = addSpinner(R.id.profile_view, Profile.ViewMode.values(), this::updateProfileForm);
        CheckBox enabled = addCheckBox(R.id.profile_enabled, R.string.profile_enabled);
        CheckBox announce = addCheckBox(R.id.profile_announce, R.string.profile_announce);
        CheckBox overlay = addCheckBox(R.id.profile_overlay, R.string.profile_overlay);
        EditText overlayValue = addEdit(R.id.profile_overlay_value, R.string.profile_overlay_value);
        TextView summary = addText(R.id.profile_summary, 0);
        overlay.setOnCheckedChangeListener((box, checked) -> updateProfileForm());
        profileUpdater = new SettingsUpdater(this, profileMode, level, kind, view, enabled, announce, overlay,
                overlayValue, summary);
        addButton(R.id.profile_apply, R.string.profile_apply, v -> {
            ConfigHolder.ConfigMode selected = ConfigHolder.ConfigMode.values()[profileMode.getSelectedItemPosition()];
            try {
                new ConfigApplyTask(controller, selected, level.getSelectedItemPosition(), kind.getSelectedItemPosition(),
                        view.getSelectedItemPosition(), enabled.isChecked(), overlay.isChecked(),
                        overlayValue.getText().toString(), announce.isChecked()).run();
                summary.setText(getString(R.string.profile_applied, describe(controller.currentProfile().kind)));
            } catch (IllegalArgumentException e) {
                summary.setText(R.string.profile_invalid);
            }
        });
        updateProfileForm();

        TextView info = addText(R.id.device_info_text, 0);
        addButton(R.id.device_info_button, R.string.device_info, new DeviceInfoClickListener(info, this, 0));
    }

    public final void updateProfileForm() {
        if (profileUpdater != null) {
            profileUpdater.run();
        }
    }

    public static boolean isTablet(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600
                || (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isResumed(Activity activity) {
        return activity.isResumed();
    }

    /** A value's label: its name in words, first letter capital. */
    public static String describe(Enum<?> value) {
        String words = value.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    public static String describeMode(ConfigHolder.Mode mode) {
        return describe(mode);
    }

    public static String describeResult(FormResult result) {
        return describe(result);
    }

    /**
     * Checks the device form and, when it is valid, stores it in its controller. The four fields count only in CUSTOM
     * mode: offset, rate and timeout are whole numbers, the rate above 0, the timeout not below 0, and a device id is
     * given.
     */
    public static FormResult validate(ProfileData data) {
        if (data.mode == ConfigHolder.Mode.CUSTOM) {
            int rate;
            int timeout;
            try {
                Integer.parseInt(data.offset.trim());
                rate = Integer.parseInt(data.rate.trim());
                timeout = Integer.parseInt(data.timeout.trim());
            } catch (NumberFormatException e) {
                return FormResult.INVALID;
            }
            if (rate <= 0 || timeout < 0) {
                return FormResult.OUT_OF_RANGE;
            }
            if (data.deviceId.trim().isEmpty()) {
                return FormResult.MISSING_ID;
            }
        }
        data.controller.setConfig(data);
        return FormResult.SUCCESS;
    }

    /** Shows the stored device settings in the form. */
    public static void applyInputs(ProfileData config, CheckBox shared, EditText offset, EditText rate,
                                   EditText deviceId, EditText timeout) {
        shared.setChecked(config.shared);
        offset.setText(config.offset.trim());
        rate.setText(config.rate.trim());
        deviceId.setText(config.deviceId.trim());
        timeout.setText(config.timeout.trim());
    }

    public static CharSequence collect(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE + " (API "
                + Build.VERSION.SDK_INT + ")\n" + metrics.widthPixels + " x " + metrics.heightPixels + " px, "
                + metrics.densityDpi + " dpi" + (isTablet(activity) ? ", tablet" : "");
    }
}
