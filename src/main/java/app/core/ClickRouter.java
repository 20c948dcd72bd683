package app.core;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Kind 1: the membership section's "all plans" link opens the list of purchased plan targets. */
public final class ClickRouter implements View.OnClickListener {
    public final Context context;
    public final int kind;
    public final List<ConfigParser.Target2> targets;

    public ClickRouter(Context context, int kind, List<ConfigParser.Target2> targets) {
        this.context = context;
        this.kind = kind;
        this.targets = targets;
    }

    @Override
    public final void onClick(View view) {
        PlanSectionViews.showItemsDialog(context, targets);
    }
}
