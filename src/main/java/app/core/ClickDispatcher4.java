/*
 * Routes a single View click to one of two screens, with the constructor that was used deciding
 * which. Each constructor stores its widgets in shared fields typed broadly enough for both
 * layouts and sets kind. onClick then casts those fields back to the exact types that constructor
 * received and passes them on in the order the screen's method expects.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public final class ClickDispatcher4 implements View.OnClickListener {

    /**
     * Set only by the constructors: 0 means ReportScreen and 1 means FormScreen. onClick reads it
     * to know which casts are valid.
     */
    public final int kind;
    public final BaseScreen target;
    public final View container;
    public final Activity activity;

    public final TextView label;
    public final TextView extra;
    /**
     * Typed Object because it holds a TextView array for kind 0 and an EditText for kind 1.
     */
    public final Object input;

    public final View optionView;

    /**
     * For kind 0, the field names do not match the roles. The Button goes into extra and the
     * LinearLayout into container.
     */
    public ClickDispatcher4(ReportScreen owner, Activity activity, TextView label, LinearLayout container, Button extra, TextView[] input, TextView optionView) {
        this.kind = 0;
        this.target = owner;
        this.activity = activity;
        this.label = label;
        this.container = container;
        this.extra = extra;
        this.input = input;
        this.optionView = optionView;
    }

    public ClickDispatcher4(FormScreen owner, Activity activity, Spinner optionView, EditText container, EditText extra, EditText input, TextView label) {
        this.kind = 1;
        this.target = owner;
        this.activity = activity;
        this.optionView = optionView;
        this.container = container;
        this.extra = extra;
        this.input = input;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((ReportScreen) target).reloadIfEnabled(
                    activity,
                    label,
                    (LinearLayout) container,
                    (Button) extra,
                    (TextView[]) input,
                    (TextView) optionView
                );
                return;
            // Every kind other than 0 lands here. The second constructor is the only one that sets
            // 1, so these casts match what it stored.
            default:
                ((FormScreen) target).submit(
                    activity,
                    (Spinner) optionView,
                    (EditText) container,
                    (EditText) extra,
                    (EditText) input,
                    label,
                    false
                );
                return;
        }
    }

}
