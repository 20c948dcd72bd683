/*
 * Declares what a toolbar implementation exposes: title, icon by resource or drawable, display
 * options, window callback and action-view collapse.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.Window;

public interface ToolbarController {
    void collapseActionView();

    void setTitle(CharSequence title);

    void setDisplayOptions(int options);

    void setWindowCallback(Window.Callback callback);

    CharSequence getTitle();

    void setIcon(int resId);

    void setIcon(Drawable icon);
}
