package com.google.android.material.textfield;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

// While touch exploration is on, the end icon of a non-editable exposed dropdown menu is left out of accessibility.
public final class TouchExplorationListener implements AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    public final ExposedDropdownMenuEndIconDelegate target;

    public TouchExplorationListener(ExposedDropdownMenuEndIconDelegate target) {
        this.target = target;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        if (target.dropdown != null && !EditTextUtils.isEditable(target.dropdown)) {
            target.endIconView.setImportantForAccessibility(enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
