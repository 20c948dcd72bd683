/*
 * Click handler that closes an alert dialog and, unless skipNotice is set, sends a message ending
 * in the artifact's name to a screen callback.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final boolean skipNotice;
    public final ScreenViewFactory.Callback callback;
    public final ArtifactSpec details;

    public DialogDismissListener(AlertDialog alertDialog, boolean z, ScreenViewFactory.Callback callback, ArtifactSpec artifactSpec) {
        this.dialog = alertDialog;
        this.skipNotice = z;
        this.callback = callback;
        this.details = artifactSpec;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The dialog is dismissed on every click, whether or not a message follows.
        this.dialog.dismiss();
        // When skipNotice is false, a decoded prefix is joined with details.name and passed with
        // the callback to DensityUtils.dispatchMessage.
        if (!this.skipNotice) {
            String str = StringDecoder.decode(
                            new byte[]{}, new byte[]{}) + this.details.name;
            DensityUtils.dispatchMessage(this.callback, str);
        }
    }
}
