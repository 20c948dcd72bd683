/*
 * Holds a fixed snapshot list of Band items and offers static helpers that read JSON fields and
 * reject values unfit for use.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemList {
    public final List<Band> items;

    public ItemList(final ArrayList<Band> items) {
        // Copying before wrapping means later changes to the caller's list never show through this
        // one.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    public static String getNonEmptyString(final String key, final JSONObject item) throws JSONException {
        final String value = item.getString(key);
        // Strings holding a NUL character are refused as well as empty ones, and the key name is
        // appended to the error message.
        if (value.isEmpty() || value.indexOf('\0') >= 0) {
            throw new IllegalArgumentException(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}).concat(key));
        }
        return value;
    }

    public static float getPositiveFloat(final String key, final JSONObject item) throws JSONException {
        final double value = item.getDouble(key);
        final float result = (float) value;
        // Both the double and its float cast are checked: 1e39 is finite as a double but becomes
        // Infinity as a float, so it fails; negative values fail, while 0 and -0 pass because -0F
        // < 0F is false.
        if (!Double.isFinite(value) || !Float.isFinite(result) || result < 0F) {
            throw new IllegalArgumentException(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}).concat(key));
        }
        return result;
    }

}
