/*
 * A Runnable that does one of two jobs, chosen by which constructor built it. In mode 0 it asks
 * the owning ReportScreen to reload when enabled. In any other mode it loads a config batch
 * through the owner's config and hands it with the views to ViewRefreshTask on the UI thread. If
 * that fails, it passes the exception to LoadFailureTask on the owner's executor.
 */
package app.core;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public final class TemplateListLoadTask
implements Runnable {
    public final Activity activity;
    public final LinearLayout layout;
    public final TextView statusView;
    public final Button retryButton;
    public final TextView[] textViews;
    public final TextView messageView;
    public final ReportScreen owner;
    public final int mode;

    public TemplateListLoadTask(ReportScreen reportScreen, Activity activity, TextView statusView, LinearLayout layout, Button retryButton, TextView[] textViews, TextView messageView) {
        this.mode = 0;
        this.owner = reportScreen;
        this.activity = activity;
        this.statusView = statusView;
        this.layout = layout;
        this.retryButton = retryButton;
        this.textViews = textViews;
        this.messageView = messageView;
    }

    /**
     * This differs from the first constructor only in taking the layout before the status view,
     * and that order selects mode 1.
     */
    public TemplateListLoadTask(ReportScreen reportScreen, Activity activity, LinearLayout layout, TextView statusView, Button retryButton, TextView[] textViews, TextView messageView) {
        this.mode = 1;
        this.owner = reportScreen;
        this.activity = activity;
        this.layout = layout;
        this.statusView = statusView;
        this.retryButton = retryButton;
        this.textViews = textViews;
        this.messageView = messageView;
    }

    @Override
    public final void run() {
        // Only case 0 is handled here, so every other mode falls through to the load path below.
        switch (this.mode) {
            case 0: {
                this.owner.reloadIfEnabled(this.activity, this.statusView, this.layout, this.retryButton, this.textViews, this.messageView);
                return;
            }
        }
        // Load in the background, then show the result on the UI thread; any failure is handed to the executor.
        try {
            ResponseParser.ConfigBatch configBatch = this.owner.config.loadBatch();
            this.activity.runOnUiThread(new ViewRefreshTask(this.owner, this.activity, this.layout, this.statusView, this.retryButton, configBatch, this.textViews, this.messageView));
            return;
        }
        catch (IOException | RuntimeException exception) {
            LoadFailureTask loadFailureTask = new LoadFailureTask(this.owner, this.activity, this.layout, this.statusView, this.retryButton, this.textViews, this.messageView, exception);
            // The failure task runs on the owner's executor, not through runOnUiThread.
            this.owner.executor.execute(loadFailureTask);
            return;
        }
    }
}
