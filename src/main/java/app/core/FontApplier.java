package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

/** TextAttributes' font callback: puts a fetched typeface on the paint, then tells the caller's callback. */
public final class FontApplier extends TextAppearanceFontCallback {
    public final TextAttributes attributes;
    public final Context context;
    public final TextPaint paint;
    public final TextAppearanceFontCallback callback;

    public FontApplier(TextAttributes attributes, Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        this.attributes = attributes;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean sync) {
        attributes.applyTypefaceToPaint(context, paint, typeface);
        callback.onFontRetrieved(typeface, sync);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        callback.onFontRetrievalFailed(reason);
    }
}
