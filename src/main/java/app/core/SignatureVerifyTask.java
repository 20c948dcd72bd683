package app.core;

import android.app.Activity;

/**
 * The signing self-test of a SignatureSection. Kind 1 runs on the pane's executor and hands the test to the UI
 * thread (kind 0), which runs it and shows its result.
 */
public final class SignatureVerifyTask implements Runnable {
    public final SignatureSection section;
    public final Activity activity;
    public final int kind;

    public SignatureVerifyTask(SignatureSection section, Activity activity, int kind) {
        this.section = section;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                activity.runOnUiThread(new SignatureVerifyTask(section, activity, 0));
                return;
            default:
                section.verifySignature();
        }
    }
}
