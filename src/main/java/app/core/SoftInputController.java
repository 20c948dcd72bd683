/*
 * Hides and shows the on-screen keyboard for a view, choosing an implementation once at
 * construction from the running Android version. On API 30 and later, an Api30Controller drives
 * the window's WindowInsetsController and falls back to the InputMethodManager calls inherited
 * from LegacyController when no insets controller can be found. Older versions use
 * LegacyController directly. The chosen object is kept in impl, and callers work through it.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SoftInputController {
    public final LegacyController impl;

    public SoftInputController(View view) {
        LegacyController controllerBase;
        // Build.VERSION_CODES.R is API 30, the level where View.getWindowInsetsController first
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Controller insetsController = new Api30Controller(view);
            // Api30Controller reads view2 rather than the inherited view field, so both are set to
            // the same view here.
            insetsController.view2 = view;
            controllerBase = insetsController;
        } else {
            controllerBase = new LegacyController(view);
        }
        this.impl = controllerBase;
    }

    public static class ControllerBase {

    }

    public static class LegacyController extends ControllerBase {
        public final View view;

        public LegacyController(View view) {
            this.view = view;
        }

        public void hide() {
            View view = this.view;
            // A null view makes hide a no-op; otherwise the input method manager is asked to hide
            // input for the view's window token with no flags.
            if (view != null) {
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        public void show() {
            View view = this.view;
            if (view == null) {
                return;
            }
            View view2;
            // An editable view, or any view in the layout editor, takes focus and becomes the
            // target; otherwise the window's currently focused view is used, and failing that the
            // content root.
            if (view.isInEditMode() || view.onCheckIsTextEditor()) {
                view.requestFocus();
                view2 = view;
            } else {
                view2 = view.getRootView().findFocus();
            }
            if (view2 == null) {
                view2 = view.getRootView().findViewById(android.R.id.content);
            }
            // Showing is attempted only when the target's window has focus, and it is posted to
            // the view's queue rather than run inline.
            if (view2 != null && view2.hasWindowFocus()) {
                view2.post(new TaskCommand(16, view2));
            }
        }
    }

    public static final class Api30Controller extends LegacyController {

        public View view2;

        /**
         * Set only by the deprecated constructor; while it is null, each call looks the controller
         * up from view2 instead.
         */
        public WindowInsetsController insetsController;

        public Api30Controller(View view) {
            super(view);
        }

        @Override
        public final void hide() {
            View view2 = this.view2;
            WindowInsetsController windowInsetsController = insetsController;
            if (windowInsetsController == null) {
                windowInsetsController = view2 != null ? view2.getWindowInsetsController() : null;
            }
            if (windowInsetsController != null) {
                // The direct InputMethodManager hide runs only if the flag given to
                // InsetsChangeListener is still false right after the listener is added; the
                // listener is removed again before the insets-based hide.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                InsetsChangeListener onControllableInsetsChangedListener = new InsetsChangeListener(atomicBoolean);
                windowInsetsController.addOnControllableInsetsChangedListener(onControllableInsetsChangedListener);
                if (!atomicBoolean.get() && view2 != null) {
                    ((InputMethodManager) view2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }
                windowInsetsController.removeOnControllableInsetsChangedListener(onControllableInsetsChangedListener);
                // Whenever an insets controller was found, the IME inset type is hidden through
                // it.
                windowInsetsController.hide(WindowInsets.Type.ime());
                return;
            }
            // With no insets controller, this falls back to the LegacyController path, which uses
            // the inherited view field.
            super.hide();
        }

        @Override
        public final void show() {
            View view2 = this.view2;
            if (view2 != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                ((InputMethodManager) view2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).isActive();
            }
            WindowInsetsController windowInsetsController = insetsController;
            if (windowInsetsController == null) {
                windowInsetsController = view2 != null ? view2.getWindowInsetsController() : null;
            }
            // With an insets controller, the IME inset is shown directly, without the focus checks
            // that LegacyController.show makes.
            if (windowInsetsController != null) {
                windowInsetsController.show(WindowInsets.Type.ime());
            } else {
                super.show();
            }
        }
    }

    /**
     * Builds an Api30Controller with no view, so it relies only on the given insets controller; if
     * that controller is null, both hide and show do nothing.
     */
    @Deprecated
    public SoftInputController(WindowInsetsController windowInsetsController) {
        Api30Controller api30Controller = new Api30Controller(null);
        api30Controller.insetsController = windowInsetsController;
        this.impl = api30Controller;
    }
}
