/*
 * LinearLayout layout parameters made from only a width and a height, which are passed unchanged
 * to the superclass.
 */
package app.core;

import android.widget.LinearLayout;

public final class SizedLayoutParams extends LinearLayout.LayoutParams {
    public SizedLayoutParams(int width, int height) {
        super(width, height);
    }
}
