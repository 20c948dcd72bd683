package app.core;

/**
 * Background follow-up of a run session on MainActivity's executor. Kind 3: the player of session {@code response}
 * could not be opened (DispatchRunnable): the failed start is recorded like DeferredUploadTask's failures.
 */
public final class ResultTask implements Runnable {
    public final MainActivity owner;
    public final long requestId;
    public final ApiException.Response response;
    public final int kind;

    public ResultTask(MainActivity owner, long requestId, ApiException.Response response, int kind) {
        this.owner = owner;
        this.requestId = requestId;
        this.response = response;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 3) {
            throw new IllegalStateException("kind " + kind);
        }
        owner.logEvent(requestId, response.id, "player", MainActivity.errorCategory);
    }
}
