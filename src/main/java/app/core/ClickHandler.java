package app.core;

import android.view.View;

/** View click kind-switch. Kind 10: a button of a finished DialogHelper.ProgressState closes its dialog. */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            default:
                ((DialogHelper.ProgressState) target).dialog.dismiss();
                return;
        }
    }
}
