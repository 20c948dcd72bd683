/*
 * Reads and writes string values in a private shared-preferences file, encrypting each value with
 * a key from CommonUtils.buildKey and storing it as hex. Both methods lock on the class, so reads
 * and writes through this class never interleave.
 */
package app.core;

import android.content.Context;

import java.util.HashMap;

public final class SecurePrefs {

    /**
     * Returns null for a null context, a blank key, a missing or blank stored value, or any error
     * during lookup or decryption; otherwise it returns the decrypted value.
     */
    public static String read(Context ctx, String key) {
        synchronized (SecurePrefs.class) {
            if (ctx != null) {
                if (!DeviceUtils.isBlank("vkeyid_settings")) {
                    if (!DeviceUtils.isBlank(key)) {
                        try {
                            String obf = ctx.getSharedPreferences("vkeyid_settings", 0).getString(key, "");
                            if (!DeviceUtils.isBlank(obf)) {
                                return CommonUtils.decryptHex(CommonUtils.buildKey(), obf);
                            }
                            return null;
                        } catch (Throwable th) {
                            return null;
                        }
                    }
                    return null;
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Silently does nothing for a blank key or a null context, and swallows any encryption or save
     * error, so callers cannot tell whether the write happened.
     */
    public static void write(Context ctx, String key, String value) {
        synchronized (SecurePrefs.class) {
            if (DeviceUtils.isBlank("vkeyid_settings")) {
                return;
            }
            if (DeviceUtils.isBlank(key)) {
                return;
            }
            if (ctx == null) {
                return;
            }
            try {
                String obf = CommonUtils.encryptToHex(CommonUtils.buildKey(), value);
                HashMap<String, String> map = new HashMap<>();
                // Only this one key is passed to PrefsUtils.save on each call.
                map.put(key, obf);
                PrefsUtils.save(ctx, "vkeyid_settings", map);
            } catch (Throwable th) {
            }
        }
    }
}
