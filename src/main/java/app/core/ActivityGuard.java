package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ActivityGuard {
    private static final long CHECK_INTERVAL = 300000;
    private static final long REFRESH_INTERVAL = 60000;
    public static long sequence;
    public static long lastCheckTime = -1;
    public static long lastRefreshTime = -1;
    public static boolean refreshing;
    public static String currentKey;
    public static String verifiedKey;
    public static String lastKey;
    public static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    public static ExecutorService executor;

    public static SharedPreferences getPrefs(Context context) { return context.getApplicationContext().getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE); }

    public static String buildKey(Context context) {
        HostConfig configValue = HostConfig.fromContext(context);
        return context.getPackageName() + StringDecoder.decode(new byte[]{}, new byte[]{}) + "6" + StringDecoder.decode(new byte[]{}, new byte[]{})
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + StringDecoder.decode(new byte[]{}, new byte[]{})
                + configValue.origin
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + configValue.tenantId;
    }

    public static synchronized long nextSequence(Context context) {
        currentKey = buildKey(context);
        return ++sequence;
    }

    public static synchronized boolean isRecentlyVerified(Context context) {
        long elapsed = SystemClock.elapsedRealtime() - lastCheckTime;
        return isForcedUpdateStored(context) == false && buildKey(context).equals(lastKey) && lastCheckTime >= 0
                && elapsed >= 0 && elapsed < CHECK_INTERVAL;
    }

    public static synchronized boolean isForcedUpdateStored(Context context) {
        String key = buildKey(context);
        if (key.equals(verifiedKey)) { return true; }
        SharedPreferences prefs = getPrefs(context);
        return key.equals(prefs.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), ""))
                && prefs.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
    }

    public static void openUpdateScreen(Activity activity) {
        if (activity.isFinishing()) { return; }
        activity.startActivity(new Intent(activity, DownloadActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    public static synchronized boolean saveVerification(Context context, RemoteParser.Config verbDto, long sequence) {
        String key = buildKey(context);
        if (sequence != ActivityGuard.sequence || !key.equals(currentKey)) { return false; }
        boolean valid = verbDto != null && verbDto.enabled && verbDto.visible;
        verifiedKey = valid ? key : null;
        SharedPreferences.Editor editor = getPrefs(context).edit()
                .putString(StringDecoder.decode(new byte[]{}, new byte[]{}), key)
                .putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), valid);
        if (valid) {
            editor.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), verbDto.toJson());
        } else {
            editor.remove(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (editor.commit() == false) { throw new IllegalStateException(StringDecoder.decode(new byte[]{}, new byte[]{})); }
        lastKey = key;
        lastCheckTime = SystemClock.elapsedRealtime();
        return true;
    }

    public static synchronized void refreshAsync(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (refreshing) { return; }
        if (lastRefreshTime >= 0 && now - lastRefreshTime < REFRESH_INTERVAL) { return; }
        refreshing = true;
        lastRefreshTime = now;
        long requestSequence = nextSequence(context);
        if (executor == null) { executor = Executors.newSingleThreadExecutor(); }
        executor.execute(new TaskRunnable6(context,requestSequence, 0));
    }

    public static synchronized boolean checkAccess(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (isForcedUpdateStored(activity)) { openUpdateScreen(activity); return false; }
        if (isRecentlyVerified(activity)) { return true; }
        String key = buildKey(activity);
        if (key.equals(lastKey) && lastCheckTime >= 0) { refreshAsync(activity.getApplicationContext()); return true; }
        openUpdateScreen(activity); return false;
    }
}
