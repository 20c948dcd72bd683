/*
 * ViewUtils subclass whose isEnabled always reports false and cannot be overridden again.
 */
package app.core;

public class ToggleOption extends ViewUtils {
    @Override
    public final boolean isEnabled() {
        return false;
    }
}
