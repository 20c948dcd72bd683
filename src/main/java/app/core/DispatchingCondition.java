package app.core;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.function.BooleanSupplier;

/** Kind-switch condition; kind 1: the device has a network with internet access (for a QueryRunner's backend). */
public final class DispatchingCondition implements BooleanSupplier {
    public final int kind;
    public final QueryRunner holder;

    public DispatchingCondition(int kind, QueryRunner holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public boolean getAsBoolean() {
        ConnectivityManager manager = holder.cache.context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
