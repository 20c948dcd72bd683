/*
 * Keeps a popup's view out of the accessibility tree while touch exploration is on, and puts it
 * back when exploration turns off. It does this only when the owner's dropdown exists and
 * MathUtils.isEditable reports it as not editable. The popup state is fetched from the owner on
 * every callback. Equality and hashing follow the owner, so listeners built for equal owners
 * compare equal.
 */
package app.core;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import java.lang.reflect.Field;

public final class AccessibilityStateListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final CacheNetwork owner;

    public AccessibilityStateListener(CacheNetwork owner) {
        this.owner = owner;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // The cast requires owner.target to be a PopupState; any other type throws
        // ClassCastException.
        PopupState target = (PopupState) owner.target;
        AutoCompleteTextView dropdown = target.dropdown;
        if (dropdown != null && !MathUtils.isEditable(dropdown)) {
            int importance = enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    : View.IMPORTANT_FOR_ACCESSIBILITY_YES;
            Field field = ViewCompat.cachedField;
            target.view.setImportantForAccessibility(importance);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccessibilityStateListener)) {
            return false;
        }
        AccessibilityStateListener that = (AccessibilityStateListener) o;
        return owner.equals(that.owner);
    }

    @Override
    public int hashCode() {
        return owner.hashCode();
    }
}
