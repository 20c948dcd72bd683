/*
 * Defers dialog styling until the AlertDialog is shown, then calls UiFactory.styleDialog with the
 * stored dialog and the full-width and bottom-aligned flags; the DialogInterface argument is
 * ignored.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final boolean fullWidth;
    public final boolean bottomAligned;

    public DialogShowListener(AlertDialog d, boolean f, boolean b) {
        dialog = d;
        fullWidth = f;
        bottomAligned = b;
    }

    @Override
    public final void onShow(DialogInterface i) {
        UiFactory.styleDialog(dialog, fullWidth, bottomAligned);
    }
}
