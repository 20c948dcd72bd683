package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

/**
 * The security-verification client of one API host (one per host, see HostConfig.fromContext).
 * Only what HostConfig needs is here: it keeps the verification origin and the activity last
 * shown, on the main thread; the verification flow itself belongs to the verification area.
 */
public final class VerificationClient {
    public static final ConcurrentHashMap<String, VerificationClient> instances = new ConcurrentHashMap<>();

    public final Context context;
    public final HttpUrl origin;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public VerificationClient(Context context, HttpUrl origin) {
        this.context = context.getApplicationContext();
        this.origin = origin;
    }
}
