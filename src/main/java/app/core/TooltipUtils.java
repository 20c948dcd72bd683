/*
 * Sets a view's tooltip through View.setTooltipText, which exists from API level 26.
 */
package app.core;

import android.view.View;

public final class TooltipUtils {
    public static void setTooltip(View view, CharSequence text) {
        view.setTooltipText(text);
    }
}
