/*
 * Holds eight style values built either from JSON text or from the current Android theme. parse
 * limits the text size and the key set, then the JSON constructor reads each key through
 * requireString with its own length cap, so every field holds a string. The Context constructor
 * instead reads calendar style attributes and fills the fields with ThemeResources.resolveColor
 * results and one Paint. That is why the fields are typed Object, and readers must cast to
 * whatever the building constructor stored.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.TypedValue;

import com.renvivel.android.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeStyle {
    public final Object datePattern;
    public final Object dayFill;
    public final Object headerFill;
    public final Object rangeFill;
    public final Object selectedFill;
    public final Object strokePaint;
    public final Object todayFill;
    public final Object yearFill;

    public ThemeStyle(JSONObject json) {
        // Caps differ per key: 64, 128, 128, 64 and 64 for these fills, 12 for the pattern, then
        // 512 and 16 below; a missing, null, empty or overlong value throws from requireString.
        this.headerFill = requireString(json, StringDecoder.decode(new byte[]{}, new byte[]{}), 64);
        this.selectedFill = requireString(json, StringDecoder.decode(new byte[]{}, new byte[]{}), 128);
        this.todayFill = requireString(json, StringDecoder.decode(new byte[]{}, new byte[]{}), 128);
        this.rangeFill = requireString(json, StringDecoder.decode(new byte[]{}, new byte[]{}), 64);
        this.yearFill = requireString(json, StringDecoder.decode(new byte[]{}, new byte[]{}), 64);
        this.datePattern = requireString(json, StringDecoder.decode(new byte[]{}, new byte[]{}), 12);
        // The last two values are read only after datePattern matches this regular expression; a
        // non-matching pattern rejects the whole object.
        if (((String) this.datePattern).matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            this.dayFill = requireString(json, StringDecoder.decode(new byte[]{}, new byte[]{}), 512);
            // the last value is optional and falls back to a default
            if (json.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                // A present key still goes through requireString, so a null or empty value here
                // throws rather than falling back to the default.
                this.strokePaint = requireString(json, StringDecoder.decode(new byte[]{}, new byte[]{}), 16);
            } else {
                this.strokePaint = StringDecoder.decode(new byte[]{}, new byte[]{});
            }
            return;
        }
        throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public ThemeStyle(Context context) {
        // The theme attribute resolves to a style resource whose id, held in data, selects the
        // attribute set read next.
        TypedValue requireThemeValue = ThemeAttrs.requireThemeValue(R.attr.materialCalendarStyle, context,
                com.google.android.material.datepicker.c2.class.getCanonicalName());
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(requireThemeValue.data, AttrIds2.attrSet12);
        // Each index is read with 0 as the fallback resource id when the style leaves that
        // attribute unset.
        this.headerFill = ThemeResources.resolveColor(context, obtainStyledAttributes.getResourceId(4, 0));
        this.dayFill = ThemeResources.resolveColor(context, obtainStyledAttributes.getResourceId(2, 0));
        this.selectedFill = ThemeResources.resolveColor(context, obtainStyledAttributes.getResourceId(3, 0));
        this.todayFill = ThemeResources.resolveColor(context, obtainStyledAttributes.getResourceId(5, 0));
        ColorStateList resolveColors = ColorResolver.resolveColors(context, obtainStyledAttributes, 7);
        this.rangeFill = ThemeResources.resolveColor(context, obtainStyledAttributes.getResourceId(9, 0));
        this.yearFill = ThemeResources.resolveColor(context, obtainStyledAttributes.getResourceId(8, 0));
        this.datePattern = ThemeResources.resolveColor(context, obtainStyledAttributes.getResourceId(10, 0));
        Paint paint = new Paint();
        this.strokePaint = paint;
        paint.setColor(resolveColors.getDefaultColor());
        // Recycling must come after every read, since a TypedArray may not be used once recycled.
        obtainStyledAttributes.recycle();
    }

    public static ThemeStyle parse(String text) {
        if (text == null || text.length() > 4096) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        try {
            JSONObject json = new JSONObject(text);
            // Seven keys fit when the optional stroke key is left out, eight when it is present;
            // seven keys that omit a required one pass here but fail in the constructor.
            if (json.length() >= 7 && json.length() <= 8) {
                Iterator<String> keys = json.keys();
                // only the known keys are accepted
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!key.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            && !key.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            && !key.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            && !key.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            && !key.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            && !key.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            && !key.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            && !key.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                }
                return new ThemeStyle(json);
            }
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (JSONException e) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    public static String requireString(JSONObject json, String key, int maxLength) {
        if (!json.has(key) || json.isNull(key)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // optString returns the text form of non-string values, so a number is accepted as its
        // digits.
        String value = json.optString(key, null);
        // With maxLength 12, a 13-character value is rejected, while one of 12 is returned.
        if (value == null || value.isEmpty() || value.length() > maxLength) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return value;
    }
}
