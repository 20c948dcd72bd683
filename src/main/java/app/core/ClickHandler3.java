package app.core;

import android.app.Activity;
import android.view.View;

/** Click listeners of several screens chosen by kind: 6 loads WebPageActivity's page again (its retry button). */
public final class ClickHandler3 implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public ClickHandler3(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ((WebPageActivity) activity).startLoad();
    }
}
