/*
 * Resolves theme attributes for a Context, giving callers three outcomes for a missing attribute:
 * null, a default value, or an exception.
 */
package app.core;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeAttrs {
    public static TypedValue resolveThemeValue(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // Passing true makes resolveAttribute follow references to the final value; each call
        // fills a fresh TypedValue, and an unresolved attribute gives null.
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    public static boolean resolveThemeBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue typedValue = resolveThemeValue(context, attr);
        // Only boolean-typed values count; any nonzero data reads as true, while other types or an
        // unresolved attribute yield defaultValue.
        if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
            return typedValue.data != 0;
        } else {
            return defaultValue;
        }
    }

    public static TypedValue requireThemeValue(int value, Context context, String layout) {
        TypedValue typedValue = resolveThemeValue(context, value);
        if (typedValue != null) {
            return typedValue;
        } else {
            // The message names the layout argument and the attribute's resource name, looked up
            // from the context's resources.
            throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", layout, context.getResources().getResourceName(value)));
        }
    }
}
