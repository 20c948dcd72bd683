package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int toPixels(Activity activity, int dp) {
        return LayoutFactory.toDp(activity, dp);
    }

    /** A PagerView page: the tab's name; a tap on it goes to the page listener as the tab's selection. */
    public static View createTabView(Activity activity, ItemDetails details, Callbacks.Listener listener, NamedValue tab) {
        TextView page = LayoutFactory.createBodyText(activity, tab.name);
        page.setOnClickListener(view -> listener.onItemSelected(tab.name));
        return page;
    }

    /** Tells the user (through accessibility) the screen's status line and its style's text (DeferredAction2). */
    public static void apply(View decorView, String styleText, String statusLine) {
        decorView.announceForAccessibility(statusLine + " " + styleText);
    }

    /** Hands a selection to the screen's callback. */
    public static void apply(ScreenViewFactory.Callback callback, String selection) {
        LayoutFactory2.reportSelection(callback, selection);
    }

    /** Hands a picked item's message to the screen's callback (DialogDismissListener). */
    public static void dispatchMessage(ScreenViewFactory.Callback callback, String message) {
        apply(callback, message);
    }
}
