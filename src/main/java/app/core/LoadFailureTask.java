package app.core;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A failed template load: TemplateListLoadTask hands it to the executor, so it shows the error through the UI thread. */
public final class LoadFailureTask implements Runnable {
    public final ReportScreen owner;
    public final Activity activity;
    public final Button retryButton;
    public final TextView messageView;
    public final Exception error;

    public LoadFailureTask(ReportScreen owner, Activity activity, LinearLayout layout, TextView statusView,
                           Button retryButton, TextView[] textViews, TextView messageView, Exception error) {
        this.owner = owner;
        this.activity = activity;
        this.retryButton = retryButton;
        this.messageView = messageView;
        this.error = error;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(() -> owner.showFailure(activity, retryButton, messageView, error));
    }
}
