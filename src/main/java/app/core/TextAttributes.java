/*
 * Reads a text appearance style into fields, then resolves a Typeface and applies font, color,
 * shadow, size and letter spacing to a TextPaint. A typeface comes from a font resource loaded
 * synchronously when it is already cached, from an asynchronous fetch reported through a
 * TextAppearanceFontCallback, or from a fallback built from the family name or numeric family.
 * typeface and fontLoaded are shared across these paths: once fontLoaded is set, loadFont returns
 * the stored typeface and fetchFont reports it immediately.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearanceFontCallback;
import com.google.android.material.resources.TypefaceUtils;

public final class TextAttributes {
    public final int fontFamily;
    public final ColorStateList textColor;
    public float textSize;
    public final int textStyle;
    /**
     * Set once a load attempt finishes, whether or not it succeeds, so later calls do not retry.
     */
    public boolean fontLoaded = false;
    public Typeface typeface;
    public final String fontFamilyName;
    public final float letterSpacing;
    public final boolean hasLetterSpacing;
    public final int fontResId;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;

    public TextAttributes(Context ctx, int id) {
        TypedArray attrs = ctx.obtainStyledAttributes(id, AttrIds2.attrSet23);
        textSize = attrs.getDimension(0, 0.0f);
        textColor = MaterialResources.getColorStateList(ctx, attrs, 3);
        MaterialResources.getColorStateList(ctx, attrs, 4);
        MaterialResources.getColorStateList(ctx, attrs, 5);
        textStyle = attrs.getInt(2, 0);
        fontFamily = attrs.getInt(1, 1);
        // Index 12 takes priority over 10; the chosen index supplies both the resource id and the
        // family name.
        int fontIndex = attrs.hasValue(12) ? 12 : 10;
        fontResId = attrs.getResourceId(fontIndex, 0);
        fontFamilyName = attrs.getString(fontIndex);
        attrs.getBoolean(14, false);
        shadowColor = MaterialResources.getColorStateList(ctx, attrs, 6);
        shadowDx = attrs.getFloat(7, 0.0f);
        shadowDy = attrs.getFloat(8, 0.0f);
        shadowRadius = attrs.getFloat(9, 0.0f);
        // attrs is recycled before the second array is obtained and must not be read after this.
        attrs.recycle();
        TypedArray spacingAttrs = ctx.obtainStyledAttributes(id, AttrIds2.attrSet15);
        hasLetterSpacing = spacingAttrs.hasValue(0);
        letterSpacing = spacingAttrs.getFloat(0, 0.0f);
        spacingAttrs.recycle();
    }

    public final void resolveTypeface() {
        Typeface base = typeface;
        int style = textStyle;
        // An existing typeface is kept; the family name is tried only when none is set.
        if (base == null) {
            String fam = fontFamilyName;
            if (fam != null) {
                typeface = Typeface.create(fam, style);
            }
        }
        if (typeface == null) {
            int fam = fontFamily;
            // Numeric family 1 gives sans serif, 2 serif and 3 monospace; any other value gives
            // the default, and textStyle is applied on top.
            typeface = fam != 1 ? fam != 2 ? fam != 3 ? Typeface.DEFAULT : Typeface.MONOSPACE : Typeface.SERIF : Typeface.SANS_SERIF;
            typeface = Typeface.create(typeface, style);
        }
    }

    public final Typeface loadFont(Context ctx) {
        if (fontLoaded) {
            return typeface;
        }
        // A restricted context skips loading and leaves typeface as it was, and the fallback below
        // still runs.
        if (!ctx.isRestricted()) {
            try {
                Typeface t = ResourcesCompat.getFont(ctx, fontResId);
                // A null result clears typeface so that resolveTypeface builds a fallback.
                typeface = t;
                if (t != null) {
                    typeface = Typeface.create(t, textStyle);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        resolveTypeface();
        fontLoaded = true;
        return typeface;
    }

    public final void fetchFont(Context ctx, final TextAppearanceFontCallback callback) {
        if (hasFontResource(ctx)) {
            loadFont(ctx);
        } else {
            resolveTypeface();
        }
        // With no font resource there is nothing to fetch, so the fallback is final and is
        // reported synchronously.
        if (fontResId == 0) {
            fontLoaded = true;
        }
        if (fontLoaded) {
            // true marks a synchronous result; the async success path passes false.
            callback.onFontRetrieved(typeface, true);
            return;
        }
        try {
            ResourcesCompat.FontCallback cb = new ResourcesCompat.FontCallback() {
                @Override
                public final void onFontRetrievalFailed(int r) {
                    TextAttributes.this.fontLoaded = true;
                    callback.onFontRetrievalFailed(r);
                }

                @Override
                public final void onFontRetrieved(Typeface face) {
                    TextAttributes t = TextAttributes.this;
                    t.typeface = Typeface.create(face, t.textStyle);
                    TextAttributes.this.fontLoaded = true;
                    callback.onFontRetrieved(TextAttributes.this.typeface, false);
                }
            };
            // A restricted context gets an asynchronous security-violation failure instead of a
            // load attempt.
            if (ctx.isRestricted()) {
                cb.callbackFailAsync(FontsContractCompat.FontRequestCallback.FAIL_REASON_SECURITY_VIOLATION, null);
            } else {
                ResourcesCompat.getFont(ctx, fontResId, new TypedValue(), 0, cb);
            }
        } catch (Resources.NotFoundException e) {
            fontLoaded = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            fontLoaded = true;
            callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * Only consults the cache: returns false for a zero id, a restricted context or a font not yet
     * loaded, and triggers no load.
     */
    public final boolean hasFontResource(Context ctx) {
        Typeface result = null;
        int id = fontResId;
        if (id != 0) {
            if (!ctx.isRestricted()) {
                result = ResourcesCompat.getCachedFont(ctx, id);
            }
        }
        return result != null;
    }

    public final void updateDrawState(Context ctx, TextPaint textPaint, TextAppearanceFontCallback callback) {
        applyFont(ctx, textPaint, callback);
        ColorStateList c = textColor;
        int color;
        if (c != null) {
            color = c.getColorForState(textPaint.drawableState, c.getDefaultColor());
        } else {
            // Black is used when the style sets no text color.
            color = Color.BLACK;
        }
        textPaint.setColor(color);
        ColorStateList s = shadowColor;
        // With no shadow color, 0 is passed as the shadow color.
        int shadow = s != null ? s.getColorForState(textPaint.drawableState, s.getDefaultColor()) : 0;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadow);
    }

    public final void applyFont(Context ctx, TextPaint textPaint, TextAppearanceFontCallback callback) {
        if (hasFontResource(ctx)) {
            Typeface loaded = loadFont(ctx);
            applyTypefaceToPaint(ctx, textPaint, loaded);
        } else {
            // The fallback is applied first so text can draw immediately; FontApplier receives the
            // context, paint and callback for the fetched result.
            resolveTypeface();
            applyTypefaceToPaint(ctx, textPaint, typeface);
            fetchFont(ctx, new FontApplier(this, ctx, textPaint, callback));
        }
    }

    public final void applyTypefaceToPaint(Context ctx, TextPaint paint, Typeface tf) {
        // The weight-adjusted copy is used only when one is returned.
        Typeface ov = TypefaceUtils.maybeCopyWithFontWeightAdjustment(ctx.getResources().getConfiguration(), tf);
        if (ov != null) {
            tf = ov;
        }
        paint.setTypeface(tf);
        // Style bits requested but missing from the face are synthesized. For example, BOLD_ITALIC
        // on a regular face gives diff 3, so fake bold and a -0.25 skew are applied.
        int diff = textStyle & ~tf.getStyle();
        paint.setFakeBoldText((diff & Typeface.BOLD) != 0);
        paint.setTextSkewX((diff & Typeface.ITALIC) != 0 ? -0.25f : 0.0f);
        paint.setTextSize(textSize);
        // Letter spacing is set only when the style defines it, so the paint's existing value is
        // otherwise kept.
        if (hasLetterSpacing) {
            paint.setLetterSpacing(letterSpacing);
        }
    }
}
