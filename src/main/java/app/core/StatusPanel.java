package app.core;

import android.app.Activity;
import android.widget.LinearLayout;

/** The account screens' status and help page: a message card under the title bar. */
public final class StatusPanel extends LinearLayout {

    /** What the page shows. */
    public static final class RenderState {
        public String message;
    }

    public StatusPanel(Activity activity, AuthController.Callback listener, RenderState state) {
        super(activity);
        setOrientation(VERTICAL);
        addView(LayoutFactory.createTitleBar(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), listener));
        LinearLayout column = LayoutFactory.createPageColumn(activity);
        LinearLayout card = LayoutFactory.createCard(activity, 20);
        card.addView(LayoutFactory.createBodyText(activity, state != null && state.message != null ? state.message : ""));
        column.addView(card);
        LayoutFactory.addScrollableContent(this, activity, column);
    }
}
