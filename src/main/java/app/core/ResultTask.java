package app.core;

/**
 * Follow-ups posted by MainActivity's background work. Kind 3 (on the executor): the player of session
 * {@code response} could not be opened (DispatchRunnable): the failed start is recorded like DeferredUploadTask's
 * failures. Kind 4 (on the UI thread): PagedLoadTask's list load failed; while that load ({@code requestId},
 * MainActivity.deadline) is still current, the list keeps what it had and the screen shows the error.
 */
public final class ResultTask implements Runnable {
    public final MainActivity owner;
    public final long requestId;
    public final ApiException.Response response;
    public final Exception error;
    public final int kind;

    public ResultTask(MainActivity owner, long requestId, ApiException.Response response, int kind) {
        this.owner = owner;
        this.requestId = requestId;
        this.response = response;
        this.error = null;
        this.kind = kind;
    }

    public ResultTask(MainActivity owner, Exception error, long requestId, int kind) {
        this.owner = owner;
        this.requestId = requestId;
        this.response = null;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                owner.logEvent(requestId, response.id, StringDecoder.decode(new byte[]{}, new byte[]{}), MainActivity.errorCategory);
                return;
            default:
                if (requestId != owner.deadline) {
                    return;
                }
                MediaSessionState prefs = owner.prefs;
                owner.prefs = prefs.withQueue(prefs.queueItems, prefs.currentIndex, prefs.position, false, true,
                        MainActivity.describeError(error));
                owner.showFailure(error, "");
                return;
        }
    }
}
