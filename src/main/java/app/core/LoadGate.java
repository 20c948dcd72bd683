package app.core;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** UriFileLoader's thread gate: loads may only be started from the main thread. */
public final class LoadGate implements BooleanSupplier {

    public LoadGate(Context context, String region) {
    }

    @Override
    public boolean getAsBoolean() {
        return Looper.getMainLooper().isCurrentThread();
    }
}
