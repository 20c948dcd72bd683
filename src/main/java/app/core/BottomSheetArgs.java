/*
 * Action argument that pairs a BottomSheetBehavior with an enabled flag; both public fields are
 * final and set only in the constructor.
 */
package app.core;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetArgs implements ViewActions.Action {
        public final BottomSheetBehavior behavior;
        public final boolean enabled;

        public BottomSheetArgs(BottomSheetBehavior behavior, boolean enabled) {
            this.behavior = behavior;
            this.enabled = enabled;
        }
    }
