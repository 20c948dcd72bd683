/*
 * Background step that confirms an item for a request, asks BlobClient for a link when the result
 * was not retained, records an analytics event, and hands the outcome back to the UI. It does
 * nothing once the store no longer treats requestId as current. It rechecks isSessionValid after
 * the link call, so a session that changed in the meantime fails instead of being reported as a
 * success. Success posts TaskRunnable5 and any exception posts FailureTask, both through postToUi
 * with the same requestId.
 */
package app.core;

import java.io.IOException;

public final class ConfirmTask implements Runnable {
    public final MainActivity store;
    public final long requestId;
    public final ArtifactSpec item;
    public final ConfigParser.Event result;
    public final boolean retained;

    public ConfirmTask(MainActivity store, long requestId, ArtifactSpec item,
                ConfigParser.Event result, boolean retained) {
        this.store = store;
        this.requestId = requestId;
        this.item = item;
        this.result = result;
        this.retained = retained;
    }

    @Override
    public void run() {
        ArtifactSpec item = this.item;
        ConfigParser.Event result = this.result;
        boolean retained = this.retained;
        MainActivity store = this.store;
        long requestId = this.requestId;
        // A stale request ends here without posting anything, so neither success nor failure
        // reaches the UI.
        if (!store.isCurrent(requestId)) return;
        try {
            if (!store.isSessionValid(item, result, requestId)) throw new IOException(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
            // Only a result that was not retained gets a link request, keyed by result.id.
            if (!retained) {
                BlobClient blobs = BlobClient.create(store);
                blobs.requestLink(result.id, StringDecoder.decode(
                                new byte[]{},
                                new byte[]{}),
                        StringDecoder.decode(
                                new byte[]{},
                                new byte[]{}) + result.id);
            }
            if (!store.isSessionValid(item, result, requestId)) throw new IOException(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
            Analytics.getInstance(store).trackEvent(result.id, 1L, StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}),
                    retained ? StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}) : StringDecoder.decode(
                            new byte[]{},
                            new byte[]{}));
            store.postToUi(requestId, new TaskRunnable5(store, 1));
        } catch (Exception e) {
            store.postToUi(requestId, new FailureTask(store, e, 1));
        }
    }
}
