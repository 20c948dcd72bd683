package app.core;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** UI-thread half of TemplateListLoadTask mode 1: shows a loaded template batch. */
public final class ViewRefreshTask implements Runnable {
    public final ReportScreen owner;
    public final Activity activity;
    public final LinearLayout layout;
    public final TextView statusView;
    public final Button retryButton;
    public final ResponseParser.ConfigBatch batch;
    public final TextView[] textViews;
    public final TextView messageView;

    public ViewRefreshTask(ReportScreen owner, Activity activity, LinearLayout layout, TextView statusView,
                           Button retryButton, ResponseParser.ConfigBatch batch, TextView[] textViews,
                           TextView messageView) {
        this.owner = owner;
        this.activity = activity;
        this.layout = layout;
        this.statusView = statusView;
        this.retryButton = retryButton;
        this.batch = batch;
        this.textViews = textViews;
        this.messageView = messageView;
    }

    @Override
    public final void run() {
        owner.showBatch(activity, layout, statusView, retryButton, batch, textViews, messageView);
    }
}
