package app.core;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

/** Downloads one template into the screen's cache off the UI thread, then updates its row on the UI thread. */
public final class LoadResultTask implements Runnable {
    public final ReportScreen owner;
    public final ResponseParser.AppConfig template;
    public final Activity activity;
    public final TextView resultView;
    public final Button button;
    public final TextView[] labels;
    public final TextView label;
    public final ReportScreen.Row row;
    public final String key;

    public LoadResultTask(ReportScreen owner, ResponseParser.AppConfig template, Activity activity, TextView resultView,
                          Button button, TextView[] labels, TextView label, ReportScreen.Row row, String key) {
        this.owner = owner;
        this.template = template;
        this.activity = activity;
        this.resultView = resultView;
        this.button = button;
        this.labels = labels;
        this.label = label;
        this.row = row;
        this.key = key;
    }

    @Override
    public final void run() {
        try {
            owner.config.download(template, owner.cache);
            activity.runOnUiThread(new ButtonUpdater(owner, activity, resultView, button, null, true, labels, label));
        } catch (Exception e) {
            activity.runOnUiThread(new ErrorUpdateTask(owner, row, key, activity, button, resultView, e));
        }
    }
}
