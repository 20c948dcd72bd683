/*
 * Maps a descendant view's bounds into an ancestor's coordinates by building one Matrix from the
 * offsets, scrolls and transforms along the parent chain, reusing a per-thread Matrix and RectF to
 * avoid allocation.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewBounds {

    public static final ThreadLocal<Matrix> matrixPool = new ThreadLocal<>();
    public static final ThreadLocal<RectF> rectPool = new ThreadLocal<>();

    public static void getDescendantRect(ViewGroup parent, View descendant,
                                         Rect out) {
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());
        var m = matrixPool.get();
        if (m == null) {
            m = new Matrix();
            matrixPool.set(m);
        } else m.reset();
        concatParentMatrix(parent, descendant, m);
        var r = rectPool.get();
        if (r == null) {
            r = new RectF();
            rectPool.set(r);
        }
        r.set(out);
        m.mapRect(r);
        // Rounds by adding 0.5 and truncating, e.g. a mapped left edge of 10.6 becomes 11 and 10.4
        // becomes 10.
        out.set((int) (r.left + 0.5f), (int) (r.top + 0.5f),
                (int) (r.right + 0.5f), (int) (r.bottom + 0.5f));
    }

    public static void concatParentMatrix(ViewParent ancestor, View descendant,
                                          Matrix acc) {
        final var parent = descendant.getParent();
        // Recursion climbs first, so a point passes through the descendant's transform, its
        // offset, then each parent's scroll and offset; it stops at the ancestor or a non-View
        // parent.
        if (parent instanceof View && parent != ancestor) {
            final var parentView = (View) parent;
            concatParentMatrix(ancestor, parentView, acc);
            acc.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        acc.preTranslate(descendant.getLeft(), descendant.getTop());
        if (!descendant.getMatrix().isIdentity()) acc.preConcat(descendant.getMatrix());
    }
}
