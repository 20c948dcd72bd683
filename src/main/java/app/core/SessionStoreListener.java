package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

/** The version AccountSession's ExpiryStore binds its entries to: the installed app's version code. */
public final class SessionStoreListener implements StoreListener {

    public final AccountSession session;

    public SessionStoreListener(AccountSession session) {
        this.session = session;
    }

    @Override
    public long getAsLong() {
        Context context = session.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
