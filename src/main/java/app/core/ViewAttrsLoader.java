package app.core;

import android.view.View;

import java.lang.reflect.Field;

/** View helpers: window-insets listener and insets request (SystemBarUtils). */
public final class ViewAttrsLoader {
    public static Field reflectedField;

    public static final class InsetsListeners {
        public static void setInsetsListener(View view, WindowInsetsListener listener) {
            if (listener == null) {
                view.setOnApplyWindowInsetsListener(null);
                return;
            }
            view.setOnApplyWindowInsetsListener((v, insets) ->
                    listener.onApplyWindowInsets(v, new InsetsCompat(insets)).insets);
        }
    }

    public static final class InsetsRequests {
        public static void requestInsets(View view) {
            view.requestApplyInsets();
        }
    }
}
