package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.lang.reflect.Field;

/** View helpers (androidx.core ViewCompat): attribute data, window-insets listener and insets request. */
public final class ViewAttrsLoader {

    /** ViewCompat's lazily looked-up reflective fields; the copies only touch them to load the class. */
    public static Field cachedField;

    public static Field reflectedField;

    public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet attrs,
                                         TypedArray typedArray, int defStyleAttr) {
        ViewCompat.saveAttributeDataForStyleable(view, context, styleable, attrs, typedArray, defStyleAttr, 0);
    }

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
