package app.core;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the advertising id (OAID) that vivo phones publish through their id provider
 * (content://com.vivo.vms.IdProvider/IdentifierId/...); supported only where the system says so.
 */
public final class VivoIdClient {
    public static volatile boolean supported;
    public static volatile String oaid;
    public static ContentObserver oaidObserver;
    public static Context appContext;
    public static VivoIdClient instance;

    private VivoIdClient() {
    }

    public static synchronized VivoIdClient getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            supported = "1".equals(systemProperty("persist.sys.identifierid.supported", "0"));
            instance = new VivoIdClient();
        }
        return instance;
    }

    /** Reads id {@code type} (0 = OAID) from the provider into {@link #oaid}. */
    public static void queryId(int type) {
        if (type != 0) {
            return;
        }
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        try (Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                oaid = cursor.getString(cursor.getColumnIndex("value"));
            }
        }
    }

    private static String systemProperty(String key, String def) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (ReflectiveOperationException e) {
            return def;
        }
    }
}
