/*
 * One click listener class serves several controls of a FormScreen, and the mode fixed at
 * construction picks which action a click runs.
 */
package app.core;

import android.view.View;

public final class ClickHandler5 implements View.OnClickListener {
    public final int mode;
    public final FormScreen owner;

    public ClickHandler5(final FormScreen owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        // Modes 0 and 1 both disable the submit button before refreshing, so it cannot be tapped
        // again during the refresh; mode 0 shows a decoded message in the primary colour, mode 1
        // puts decoded text in the status view, mode 2 resets the submit state, and any other
        // value runs matchSubmit.
        switch (mode) {
            case 0: {
                this.owner.submitButton.setEnabled(false);
                final String s = StringDecoder.decode(
                        new byte[]{},
                        new byte[]{});
                this.owner.showMessage(UiFactory.colorPrimary, s);
                this.owner.refresh();
                return;
            }
            case 1: {
                this.owner.submitButton.setEnabled(false);
                this.owner.statusText.setText(StringDecoder.decode(
                        new byte[]{},
                        new byte[]{}));
                this.owner.refresh();
                return;
            }
            case 2: {
                this.owner.resetSubmit();
                return;
            }
            default: {
                this.owner.matchSubmit();
                return;
            }
        }
    }
}
