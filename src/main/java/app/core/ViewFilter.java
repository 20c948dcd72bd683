/*
 * Callback that decides, for each view, whether it is selectable and whether it is draggable.
 */
package app.core;

import android.view.View;

public interface ViewFilter {
    boolean isSelectable(final View view);
    boolean isDraggable(final View view);
}
