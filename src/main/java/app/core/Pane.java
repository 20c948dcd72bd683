package app.core;

import android.app.Activity;
import android.view.View;

/**
 * A section of a settings screen (SignatureSection; ActionClickListener2 takes one): its code, title and subtitle,
 * the view it shows, its clicks, and its close when the screen goes.
 */
public interface Pane extends View.OnClickListener {
    String getCode();

    String getTitle();

    String getSubtitle();

    View createView(Activity activity);

    void close();
}
