/*
 * Background job that moves a snapshot between the app's snapshot store and a content URI, in the
 * direction that mode selects. It works only while the request id is still current and the token
 * matches the owner's current id; otherwise it does nothing and posts nothing. On success it posts
 * a follow-up task to the UI, tagged with the request id. Any exception is caught and posted as a
 * failure task instead.
 */
package app.core;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class CopyToUriTask implements Runnable {
    public final MainActivity owner;
    public final long requestId;
    public final String token;
    public final String cacheKey;
    public final int mode;
    public final Uri uri;
    public final String path;

    public CopyToUriTask(MainActivity owner, long requestId, String token, String cacheKey, int mode, Uri uri, String path) {
        this.owner = owner;
        this.requestId = requestId;
        this.token = token;
        this.cacheKey = cacheKey;
        this.mode = mode;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public void run() {
        String archiveName = MainActivity.archiveName;
        try {
            // Both checks stop a stale request: if a newer request has started or the current id
            // has changed, this run does nothing.
            if (owner.isCurrent(requestId) && token.equals(owner.readCurrentId())) {
                SnapshotStore storage = Query.open(owner, cacheKey, new RetryAction(owner, cacheKey, 1));
                // Mode 4812 writes the stored snapshot to the URI; any other mode reads one from it.
                if (mode == 4812) {
                    try (OutputStream stream = owner.getContentResolver().openOutputStream(uri, StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        if (stream == null) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        // Holding the store's lock during the read stops other code that
                        // synchronizes on the same store from running while the copy is in
                        // progress.
                        synchronized (storage) {
                            Path item = storage.snapshotPath(path);
                            SnapshotStore.readManifest(item, true);
                            try (InputStream in = Files.newInputStream(item)) {
                                FileUtils.copyWithDigest(in, stream, 69826772992L, null);
                            }
                            // The flush happens inside the lock and before the stream closes, so
                            // buffered bytes go out while the snapshot is still held.
                            stream.flush();
                        }
                    }
                } else {
                    try (InputStream stream = owner.getContentResolver().openInputStream(uri)) {
                        if (stream == null) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        storage.importSnapshot(stream);
                    }
                }
                // The follow-up gets the same mode and cache key, so it knows which direction just
                // finished.
                owner.postToUi(requestId, new DeferredTask2(owner, mode, cacheKey, 3));
            }
        } catch (Exception error) {
            // Failures from either direction end up here, including a null stream from the content
            // resolver, and reach the UI as a failure task for the same request.
            owner.postToUi(requestId, new FailureTask(owner, error, 6));
        }
    }
}
