/*
 * Runs deferred UI work on one of two activities, chosen by kind. Kind 0 is set by the
 * DownloadActivity constructor and applies a loaded update config. Kind 1 is set by the
 * MainActivity constructor and reports an exception as a status message and a toast. The payload
 * holds the config or the exception, and flag changes how each one is handled.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

import java.util.Objects;

public final class DeferredUiTask implements Runnable {
    public final boolean flag;
    public final Object payload;
    public final Activity target;
    public final int kind;

    public DeferredUiTask(DownloadActivity target, boolean flag, RemoteParser.Config config) {
        this.kind = 0;
        this.target = target;
        this.flag = flag;
        this.payload = config;
    }

    public DeferredUiTask(MainActivity target, Exception exception, boolean flag) {
        this.kind = 1;
        this.target = target;
        this.payload = exception;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public void run() {
        switch (this.kind) {
            case 0:
                DownloadActivity activity = (DownloadActivity) this.target;
                // Skips all changes once the activity is finishing or destroyed, since its views
                // may already be gone.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.loading = false;
                    // With flag false the payload is ignored and the download starts at once.
                    if (!this.flag) {
                        activity.startDownload();
                        break;
                    } else {
                        activity.skipAllowed = false;
                        RemoteParser.Config config = activity.updateInfo;
                        RemoteParser.Config config2 = (RemoteParser.Config) this.payload;
                        // The stored apkSource is cleared unless both configs exist and their icon
                        // fields are equal. For example, an old icon of "a" and a new icon of "b"
                        // clear it.
                        if (config == null || config2 == null || !Objects.equals(config.icon, config2.icon)) {
                            activity.apkSource = null;
                        }
                        activity.updateInfo = config2;
                        // statusText gets a decoded message when the config is missing or
                        // disabled, and null when it is enabled.
                        activity.statusText = config2 == null || !config2.enabled
                                ? StringDecoder.decode(new byte[0], new byte[0]) : null;
                        // The full layout is built when the intent extra is set, a forced update
                        // is stored, or an enabled config meets a true stored flag. Otherwise the
                        // activity goes on through proceed.
                        if (activity.getIntent().getBooleanExtra(DownloadActivity.emptyText, false) || ActivityGuard.isForcedUpdateStored(activity) || (config2 != null && config2.enabled && new FlagStore(activity).getFlag())) {
                            activity.buildLayout();
                            break;
                        } else {
                            activity.proceed();
                            break;
                        }
                    }
                }
                break;
            default:
                // Every kind other than 0 lands here and treats target as a MainActivity.
                MainActivity activity2 = (MainActivity) this.target;
                activity2.paused = false;
                activity2.busy2 = false;
                Exception exc = (Exception) this.payload;
                boolean isApiError = exc instanceof ResponseParser.ApiException;
                // Only ApiExceptions can be ignored, judged from their code together with flag.
                boolean ignored = isApiError && MainActivity.isIgnoredError(((ResponseParser.ApiException) exc).code, this.flag);
                // The code 1040001061 gets a fixed decoded detail. Every other exception is
                // described by MainActivity.describeError.
                String detail = (isApiError && ((ResponseParser.ApiException) exc).code == 1040001061)
                        ? StringDecoder.decode(new byte[0], new byte[0]) : MainActivity.describeError(exc);
                // The message's first part depends on whether the error is ignored. The same text
                // goes into both message fields and the toast before the page is re-rendered.
                String message = AppBootstrap.appendPair(new StringBuilder(), ignored ? StringDecoder.decode(new byte[0], new byte[0]) : StringDecoder.decode(new byte[0], new byte[0]), detail);
                activity2.statusMessage = message;
                activity2.lastMessage2 = message;
                activity2.hasError = true;
                Toast.makeText(activity2, message, Toast.LENGTH_LONG).show();
                activity2.renderPage();
                break;
        }
    }
}
