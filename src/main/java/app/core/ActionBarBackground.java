/*
 * Paints an action bar container's background using the container's own drawables, choosing which
 * ones from the container's o4 flag. The outline follows the same choice, so shadows match what is
 * painted.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public final class ActionBarBackground extends Drawable {
    public final ActionBarContainer container;

    public ActionBarBackground(ActionBarContainer container) {
        this.container = container;
    }

    @Override
    public void draw(Canvas canvas) {
        // With o4 set, only n3 is painted. Otherwise l1 is painted first and m2, when present and
        // p5 is set, is layered over it.
        if (container.o4) {
            if (container.n3 != null) {
                container.n3.draw(canvas);
            }
        } else {
            if (container.l1 != null) {
                container.l1.draw(canvas);
            }
            if (container.m2 != null && container.p5) {
                container.m2.draw(canvas);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void getOutline(Outline outline) {
        // m2 never contributes here, so the outline comes from n3 or l1 alone and is left
        // untouched when the chosen one is null.
        if (container.o4) {
            if (container.n3 != null) {
                container.n3.getOutline(outline);
            }
        } else if (container.l1 != null) {
            container.l1.getOutline(outline);
        }
    }
}
