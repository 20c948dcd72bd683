/*
 * Runnable that finishes work on a MainActivity for one cache item, but only when the activity
 * still reports the same account and path. It deletes a backup for the key and records success or
 * failure from isNameFree in the activity's fields. It then writes the outcome to a JsonCacheStore
 * and queues a DeferredUploadTask on the activity's executor.
 */
package app.core;

import android.widget.Toast;

import java.io.IOException;

public final class VerifyTask implements Runnable {
    public final MainActivity owner;

    public final CacheResult.Info request;
    public final long offset;
    public final String key;
    public final long timestamp;

    public VerifyTask(MainActivity mainActivity, CacheResult.Info adInfo, long j, String str, long j2) {
        this.owner = mainActivity;
        this.request = adInfo;
        this.offset = j;
        this.key = str;
        this.timestamp = j2;
    }

    @Override
    public final void run() {
        long j = this.timestamp;
        MainActivity mainActivity = owner;
        // paused is cleared before any check, so it is reset even when the task returns early.
        mainActivity.paused = false;
        CacheResult.Info adInfo = this.request;
        long j2 = this.offset;
        if (mainActivity.isSameAccount(adInfo, j2)) {
            String str = mainActivity.currentPath;
            String str2 = this.key;
            // A key that no longer matches currentPath ends the task without touching the cache or
            // the status fields, and without resetPending or renderPage, because the return comes
            // before the try.
            if (!str2.equals(str)) {
                return;
            }
            try {
                mainActivity.deleteBackup(str2);
                boolean isNameFree = mainActivity.isNameFree(str2);
                mainActivity.lastMessage2 = isNameFree ? StringDecoder.decode(new byte[]{},
                        new byte[]{}) : StringDecoder.decode(new byte[]{},
                        new byte[]{});
                // hasError is the inverse of isNameFree, and the two decoded texts chosen next are
                // the ones stored and handed to the upload task.
                mainActivity.hasError = !isNameFree;
                String message = isNameFree ? StringDecoder.decode(new byte[]{},
                        new byte[]{}) : StringDecoder.decode(new byte[]{},
                        new byte[]{});
                String detail = isNameFree ? StringDecoder.decode(new byte[]{},
                        new byte[]{}) : StringDecoder.decode(new byte[]{},
                        new byte[]{});
                new JsonCacheStore(mainActivity).updateItem(adInfo, j, message, detail);
                mainActivity.executor.execute(new DeferredUploadTask(mainActivity, adInfo, j2, j, str2, message, detail));
            } catch (IOException | RuntimeException e) {
                String str3 = StringDecoder.decode(new byte[]{},
                        new byte[]{}) + MainActivity.describeError(e);
                mainActivity.statusMessage = str3;
                mainActivity.lastMessage2 = str3;
                mainActivity.hasError = true;
                Toast.makeText(mainActivity, str3, Toast.LENGTH_LONG).show();
            } finally {
                // Runs after success or failure alike, so whenever the key matched, the pending
                // state is reset and the page redrawn.
                mainActivity.resetPending();
                mainActivity.renderPage();
            }
        }
    }
}
