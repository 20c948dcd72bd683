/*
 * ConstraintWidget carrying a four-slot child array and a count; reset does nothing.
 */
package app.core;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

public class ChildContainer extends ConstraintWidget {
    public ConstraintWidget[] children = new ConstraintWidget[4];
    public int childCount = 0;

    public void reset() {}
}
