/*
 * Shadow operation that groups child operations under its own matrix; drawing hands the state,
 * save value and canvas to every child in list order, passing this group's matrix instead of the
 * parent one.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

public final class DrawableGroup extends OutlinePath.ShadowOperation {
    public final List<OutlinePath.ShadowOperation> children;
    public final Matrix matrix;

    public DrawableGroup(ArrayList<OutlinePath.ShadowOperation> ops, Matrix m) {
        this.children = ops;
        this.matrix = m;
    }

    @Override
    public final void draw(Matrix parent, ShadowPainter state, int save, Canvas canvas) {
        for (var op : children) op.draw(matrix, state, save, canvas);
    }
}
