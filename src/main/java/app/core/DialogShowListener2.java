/*
 * Applies the shared dialog styling once the dialog appears, always to the dialog captured at
 * construction rather than the interface passed to onShow.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public DialogShowListener2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        DialogHelper.styleDialog(this.dialog);
    }

}
