package app.core;

import android.view.View;

/** The signing pane's buttons: kinds 0 and 1 open the key bundle picker, kind 2 runs the signing self-test. */
public final class SignatureClickHandler implements View.OnClickListener {
    public final SignatureSection section;
    public final int kind;

    public SignatureClickHandler(SignatureSection section, int kind) {
        this.section = section;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
            case 1:
                section.launchPicker();
                return;
            default:
                section.startVerification();
        }
    }
}
