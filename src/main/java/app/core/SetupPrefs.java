/*
 * Tracks whether first-run setup is done, using private shared preferences reached through the
 * application context. Setup counts as done only when a stored int equals 2 and a stored timestamp
 * is positive. markAllSetupComplete writes both values. redirectIfNotSetup uses the check to send
 * unfinished users to the splash screen.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class SetupPrefs {
    public static SharedPreferences getSetupPreferences(Context context) {
        // The application context keeps the preferences lookup independent of the caller's
        // lifetime.
        return context.getApplicationContext().getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE);
    }

    public static boolean hasCompletedSetup(Context context) {
        try {
            SharedPreferences prefs = getSetupPreferences(context);
            return prefs.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0) == 2 && prefs.getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0L) > 0;
        } catch (ClassCastException unused) {
            return false;
        }
    }

    public static void markAllSetupComplete(Activity activity) {
        // apply updates the in-memory values at once and writes them to disk asynchronously.
        getSetupPreferences(activity).edit()
                .putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 2)
                .putLong(StringDecoder.decode(new byte[]{}, new byte[]{}), System.currentTimeMillis())
                .apply();
    }

    public static boolean redirectIfNotSetup(Activity activity) {
        if (hasCompletedSetup(activity)) {
            return true;
        }
        // Clear-top and single-top reuse an existing splash instance on the stack; the caller is
        // finished so it cannot be returned to.
        activity.startActivity(new Intent(activity, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        activity.finish();
        return false;
    }
}
