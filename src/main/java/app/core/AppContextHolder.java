package app.core;

import android.content.Context;

/** Holds the application context for a component that outlives activities (DnsResolver2). */
public final class AppContextHolder {
    public final Context context;

    public AppContextHolder(Context context) {
        this.context = context.getApplicationContext();
    }
}
