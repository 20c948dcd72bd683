/*
 * Reports an exception back to MainActivity with one of five reactions picked by kind. Kinds 0 to
 * 3 first clear the owner flag for the work that failed (loading, paused, submitting or
 * credentials.refreshing). The user sees a decoded prefix plus describeError(error) through a
 * Toast, setSearch or showFailure. Kind 0 branches on the exception type: a
 * Request.ServerException goes straight to showFailure, while any other exception rewrites mode,
 * the status text and config2, then re-renders and shows a toast.
 */
package app.core;

import android.widget.Toast;

public final class FailureTask implements Runnable {
    // Selects which failure handler run() performs.
    public final int kind;
    public final MainActivity owner;
    public final Exception error;

    public FailureTask(MainActivity owner, Exception error, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        MainActivity owner = this.owner;
        // The default branch resets no flag and only hands the error and a decoded message to
        // showFailure.
        switch (kind) {
            case 0:
                {
                    owner.loading = false;
                    String prefix = StringDecoder.decode(new byte[]{},
                            new byte[]{});
                    Exception error = this.error;
                    // lastMessage2 and hasError are set before the type check, so both paths leave
                    // them set; the non-server path overwrites lastMessage2 again below.
                    owner.lastMessage2 = prefix + MainActivity.describeError(error);
                    owner.hasError = true;
                    if (error instanceof Request.ServerException) {
                        owner.showFailure(error, StringDecoder.decode(new byte[]{},
                                new byte[]{}));
                    } else {
                        owner.busy = false;
                        owner.mode = StringDecoder.decode(new byte[]{},
                                new byte[]{});
                        // statusMessage and lastMessage2 receive the same string, so the toast
                        // below shows exactly the text kept as the last message.
                        owner.lastMessage2 = owner.statusMessage = StringDecoder.decode(new byte[]{},
                                new byte[]{})
                                + MainActivity.describeError(error);
                        owner.hasError = true;
                        String mode = owner.mode;
                        // config2 is rebuilt from retryCount and the mode just assigned, and this
                        // happens before renderPage so any read of config2 while rendering sees
                        // the new mode.
                        owner.config2 = owner.config2.withStatusAndPriority(owner.retryCount, mode);
                        owner.renderPage();
                        Toast.makeText(owner, owner.statusMessage, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            case 1:
                owner.paused = false;
                Toast.makeText(owner,
                        StringDecoder.decode(new byte[]{},
                                new byte[]{}) + MainActivity.describeError(this.error), Toast.LENGTH_LONG).show();
                // paused is cleared and the toast shown before beginDownload is called again.
                owner.beginDownload();
                return;
            case 2:
                owner.submitting = false;
                // A failed submit also marks the credentials as not valid, while kind 3 only
                // clears refreshing; both pass true to setSearch.
                owner.credentials.valid = false;
                owner.setSearch(StringDecoder.decode(new byte[]{},
                        new byte[]{}) + MainActivity.describeError(this.error), true);
                return;
            case 3:
                owner.credentials.refreshing = false;
                owner.setSearch(StringDecoder.decode(new byte[]{},
                        new byte[]{}) + MainActivity.describeError(this.error), true);
                return;
            default:
                {
                    String tag = MainActivity.TAG;
                    owner.getClass();
                    String message = StringDecoder.decode(new byte[]{},
                            new byte[]{});
                    owner.showFailure(this.error, message);
                    return;
                }
        }
    }
}
