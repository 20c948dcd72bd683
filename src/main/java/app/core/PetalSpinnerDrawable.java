package app.core;

import android.graphics.Canvas;
import android.graphics.Rect;

/** Twelve-petal progress spinner shown while refreshing or loading (SmartRefreshLayout ProgressDrawable). */
public final class PetalSpinnerDrawable extends ArrowDrawable {

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX(), cy = b.exactCenterY(), r = Math.min(b.width(), b.height()) / 2f;
        float petal = Math.max(1f, r / 5f);
        int alpha = paint.getAlpha();
        for (int i = 0; i < 12; i++) {
            canvas.save();
            canvas.rotate(i * 30f, cx, cy);
            paint.setAlpha(255 * (i + 1) / 12);
            canvas.drawRect(cx - petal / 2f, cy - r, cx + petal / 2f, cy - r / 2f, paint);
            canvas.restore();
        }
        paint.setAlpha(alpha);
    }
}
