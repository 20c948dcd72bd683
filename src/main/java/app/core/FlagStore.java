/*
 * Keeps one boolean in a private SharedPreferences file opened through the application context, so
 * the store holds no reference to an activity.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class FlagStore {

    public final SharedPreferences prefs;

    public FlagStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(
                StringDecoder.decode(
                        new byte[]{},
                        new byte[]{}),
                Context.MODE_PRIVATE);
    }

    public final boolean getFlag() {
        String key = StringDecoder.decode(
                new byte[]{},
                new byte[]{});
        // Reads false until setFlag has stored a value.
        return prefs.getBoolean(key, false);
    }

    public final void setFlag(boolean value) {
        String key = StringDecoder.decode(
                new byte[]{},
                new byte[]{});
        // apply() writes to disk in the background, but the new value is visible at once to later
        // getFlag calls.
        prefs.edit().putBoolean(key, value).apply();
    }
}
