package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Downward arrow shown by the refresh header and footer (SmartRefreshLayout ArrowDrawable). */
public class ArrowDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Path path = new Path();

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width(), h = b.height(), stroke = Math.max(1f, w / 10f);
        path.reset();
        path.moveTo(b.left + w / 2f - stroke / 2f, b.top);
        path.lineTo(b.left + w / 2f + stroke / 2f, b.top);
        path.lineTo(b.left + w / 2f + stroke / 2f, b.top + h * 0.7f);
        path.lineTo(b.right, b.top + h * 0.5f);
        path.lineTo(b.left + w / 2f, b.bottom);
        path.lineTo(b.left, b.top + h * 0.5f);
        path.lineTo(b.left + w / 2f - stroke / 2f, b.top + h * 0.7f);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
