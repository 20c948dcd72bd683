/*
 * Reacts to a checked-state change in one of two ways, chosen by type. Type 0 copies the new value
 * into an AccountPanel's state, refreshes the panel and saves the value as a string property. Any
 * other type runs the target as a Runnable and ignores the checked value.
 */
package app.core;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int type;

    public final Object target;

    public CheckChangeListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Object target = this.target;
        switch (this.type) {
            case 0:
                AccountPanel panel = (AccountPanel) target;
                // While the panel's updating flag is set, changes are dropped and nothing is
                // written to its state.
                if (!panel.updating) {
                    panel.state.enabled = checked;
                    panel.refresh();
                    panel.setProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), Boolean.toString(checked));
                    return;
                }
                return;
            default:
                ((Runnable) target).run();
                return;
        }
    }
}
