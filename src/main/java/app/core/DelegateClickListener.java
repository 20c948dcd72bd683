package app.core;

import android.app.Activity;
import android.view.View;

/** Click listeners chosen by kind: 4 closes the screen (WebPageActivity's close button). */
public final class DelegateClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DelegateClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        ((Activity) target).finish();
    }
}
