/*
 * Handles a click in one of two ways, chosen by which constructor built the listener. Type 0
 * builds a key from the config's version code and build number and updates the status of the
 * matching report row. It then refreshes the report, disables the action button and queues a
 * LoadResultTask on the report's executor. Type 1 passes four text inputs to
 * ConfigPanel.applyValues. The Object-typed fields hold different things per type, so the casts in
 * onClick are only valid for the type that set them.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class ButtonClickHandler implements View.OnClickListener {

    /**
     * Fixed by the constructor: 0 for the report action, 1 for the config panel.
     */
    public final int type;

    public final Controller controller;

    public final Activity activity;

    public final TextView resultView;

    public final TextView secondView;

    /**
     * An AppConfig for type 0, or the third EditText for type 1.
     */
    public final Object thirdArg;

    /**
     * A TextView[] for type 0, or the fourth EditText for type 1.
     */
    public final Object fourthArg;

    public final TextView firstView;

    /**
     * Type 0 constructor: actionButton goes into secondView, which onClick casts back to Button.
     */
    public ButtonClickHandler(ReportScreen formatter, Activity activity, TextView resultView, Button button, Button actionButton, ResponseParser.AppConfig config, TextView[] views, TextView firstView) {
        this.type = 0;
        this.controller = formatter;
        this.activity = activity;
        this.resultView = resultView;
        this.secondView = actionButton;
        this.thirdArg = config;
        this.fourthArg = views;
        this.firstView = firstView;
    }

    /**
     * Type 1 constructor: the four inputs fill firstView, secondView, thirdArg and fourthArg in
     * that order.
     */
    public ButtonClickHandler(ConfigPanel panel, Activity activity, EditText firstInput, EditText secondInput, EditText thirdInput, EditText fourthInput, TextView resultView) {
        this.type = 1;
        this.controller = panel;
        this.activity = activity;
        this.firstView = firstInput;
        this.secondView = secondInput;
        this.thirdArg = thirdInput;
        this.fourthArg = fourthInput;
        this.resultView = resultView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        Object fourth = this.fourthArg;
        Object third = this.thirdArg;
        TextView second = this.secondView;
        Controller controller = this.controller;
        switch (type) {
            case 0:
                ReportScreen formatter = (ReportScreen) controller;
                formatter.getClass();
                // The same key is passed to LoadResultTask, so the task can refer to the same row
                // entry.
                String key = StringDecoder.decode(new byte[]{}, new byte[]{}) + ((ResponseParser.AppConfig) third).versionCode + StringDecoder.decode(new byte[]{}, new byte[]{}) + ((ResponseParser.AppConfig) third).buildNumber;
                ReportScreen.Row row = formatter.entries.get(key);
                // No row may exist for this key; the status is then left alone and a null row is
                // passed to the task.
                if (row != null) {
                    row.statusText = StringDecoder.decode(new byte[]{}, new byte[]{});
                }
                Activity context = this.activity;
                formatter.refreshEntries(context);
                Button button = (Button) second;
                // The button is disabled and relabelled before the task is queued, and the task
                // receives the button.
                button.setEnabled(false);
                button.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                formatter.executor.execute(new LoadResultTask(formatter, (ResponseParser.AppConfig) third, context, this.resultView, button, (TextView[]) fourth, this.firstView, row, key));
                return;
            default:
                ((ConfigPanel) controller).applyValues(this.activity, (EditText) this.firstView, (EditText) second, (EditText) third, (EditText) fourth, this.resultView, null, null, null, false);
                return;
        }
    }
}
