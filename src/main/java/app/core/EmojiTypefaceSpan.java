package app.core;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/** Draws an emoji glyph from its metadata's character array with the metadata's typeface. */
public final class EmojiTypefaceSpan extends GlyphSpan {
    public EmojiTypefaceSpan(GlyphEntry emoji) {
        super(emoji);
    }

    @Override
    public void draw(Canvas canvas, @SuppressLint("UnknownNullness") CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        androidx.emoji2.text.d3.a0();
        GlyphEntry glyph = this.glyph;
        androidx.emoji2.text.h7 sprite = glyph.metadata;
        Typeface previous = paint.getTypeface();
        paint.setTypeface(sprite.d3);
        // Each glyph occupies two chars in the metadata's character array.
        canvas.drawText(sprite.b1, glyph.index * 2, 2, x, y, paint);
        paint.setTypeface(previous);
    }
}
