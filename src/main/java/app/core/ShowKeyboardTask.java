/*
 * Shows the soft keyboard for a view. When wantsWindow is set, it first tries a
 * WindowInsetsControllerCompat. Before Android R that controller is built from the hosting
 * activity's window, and from R on it comes from ViewCompat. If no controller is found, or
 * wantsWindow is false, it asks InputMethodManager to show input implicitly.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardTask implements Runnable {
    public final View view;
    public final boolean wantsWindow;

    public ShowKeyboardTask(View view) {
        this.view = view;
        // The only constructor sets this to false, so run goes straight to the InputMethodManager
        // call.
        this.wantsWindow = false;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean wantsWindow = this.wantsWindow;
        View view = this.view;
        if (wantsWindow) {
            androidx.core.view.WindowInsetsControllerCompat controller = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Walks the context chain up to the hosting activity's window.
                Context context = view.getContext();
                // Stops at the first Activity in the chain. A chain with no Activity leaves
                // controller null.
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        Window window = ((Activity) context).getWindow();
                        if (window != null) {
                            controller = new androidx.core.view.WindowInsetsControllerCompat(window, view);
                        }
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
            } else {
                controller = androidx.core.view.ViewCompat.getWindowInsetsController(view);
            }
            if (controller != null) {
                controller.show(8);
                return;
            }
        }
        // Falls back to the input method manager.
        androidx.core.content.ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
