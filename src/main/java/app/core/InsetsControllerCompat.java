package app.core;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/** Shows system bars and sets their light/dark icon appearance, on the platform controller (API 30+) or the decor view's flags. */
public final class InsetsControllerCompat {

    public abstract static class Impl {
        public abstract void show(int types);

        public abstract void setAppearanceLightStatusBars(boolean light);

        public abstract void setAppearanceLightNavigationBars(boolean light);
    }

    public static final class Api30Impl extends Impl {
        public final WindowInsetsController controller;
        public final DecorViewController decorController;
        public Window window;

        public Api30Impl(WindowInsetsController controller, DecorViewController decorController) {
            this.controller = controller;
            this.decorController = decorController;
        }

        @Override
        public void show(int types) {
            controller.show(types);
        }

        @Override
        public void setAppearanceLightStatusBars(boolean light) {
            if (window != null) {
                LegacyImpl.setDecorFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
            }
            int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
            controller.setSystemBarsAppearance(light ? flag : 0, flag);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean light) {
            if (window != null) {
                LegacyImpl.setDecorFlag(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
            }
            int flag = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
            controller.setSystemBarsAppearance(light ? flag : 0, flag);
        }
    }

    public static final class LegacyImpl extends Impl {
        public final Window window;
        public final DecorViewController decorController;

        public LegacyImpl(Window window, DecorViewController decorController) {
            this.window = window;
            this.decorController = decorController;
        }

        public static void setDecorFlag(Window window, int flag, boolean set) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(set ? flags | flag : flags & ~flag);
        }

        @Override
        public void show(int types) {
            if ((types & 1) != 0) {
                setDecorFlag(window, View.SYSTEM_UI_FLAG_FULLSCREEN, false);
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if ((types & 2) != 0) {
                setDecorFlag(window, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, false);
            }
        }

        @Override
        public void setAppearanceLightStatusBars(boolean light) {
            setDecorFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean light) {
            setDecorFlag(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
        }
    }
}
