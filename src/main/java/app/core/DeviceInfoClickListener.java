/*
 * Fills the TextView with DeviceInfo.collect(activity) on every click.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** Sets the bound TextView's text from {@link DeviceInfo} on tap. */
public final class DeviceInfoClickListener implements View.OnClickListener {
    public final int mode;
    public final TextView targetView;
    public final Activity activity;

    public DeviceInfoClickListener(TextView targetView, Activity activity, int mode) {
        this.mode = mode;
        this.targetView = targetView;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        // Case 0 and default make the same call, so mode does not change what is shown.
        switch (mode) {
            case 0:
                targetView.setText(DeviceInfo.collect(activity));
                break;
            default:
                targetView.setText(DeviceInfo.collect(activity));
                break;
        }
    }
}
