package app.core;

import android.app.Activity;
import android.content.Context;

/**
 * Launches actions in another installed app; the launch itself runs on a background thread.
 */
public final class MiniAppLauncher implements ActivityLauncher {

    public static final String PACKAGE_NAME = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public final Marker pool;

    /** Application context only, so no Activity is retained. */
    public final Context appContext;

    public MiniAppLauncher(Context context) {
        AppBootstrap marker = new AppBootstrap(2);
        this.appContext = context.getApplicationContext();
        this.pool = marker;
    }

    @Override
    public boolean isAvailable() {
        // The target app counts as available when it has a launch intent.
        return appContext.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME) != null;
    }

    @Override
    public void launchAction(Activity host, String action, Callback handler) {
        if (host == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        // Fail fast on a malformed action before starting the background thread.
        try {
            CommonUtils.checkName(action);
        } catch (IllegalArgumentException e) {
            host.runOnUiThread(new BackgroundTask6(host, 0, handler));
            return;
        }
        new Thread(new LaunchTask(this, host, action, handler, 0),
                StringDecoder.decode(new byte[]{},
                new byte[]{})).start();
    }

    public interface Marker {}
}
