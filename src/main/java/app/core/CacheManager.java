package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/** The app-wide preferences file that holds what the library cache knows about its entries. */
public final class CacheManager {
    private static CacheManager instance;
    public final SharedPreferences prefs;

    private CacheManager(Context context) {
        this.prefs = context.getSharedPreferences("library_cache", Context.MODE_PRIVATE);
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) instance = new CacheManager(context.getApplicationContext());
        return instance;
    }
}
