package app.core;

import java.io.IOException;
import java.util.function.BiConsumer;

/**
 * Completion handler for the preparatory step: on success it builds the follow-up call and enqueues
 * its callback, on any error it reports through the caller-supplied listener.
 */
public final class ResultHandler implements BiConsumer<Boolean, Throwable> {

    public final ApiCall.Holder outer;
    public final ResultListener callback;
    public final ApiCall.Spec request;

    public ResultHandler(ApiCall.Holder outer, ResultListener callback, ApiCall.Spec request) {
        this.outer = outer;
        this.callback = callback;
        this.request = request;
    }

    @Override public void accept(Boolean warmedUp, Throwable warmupError) {
        outer.realCall.pendingResult = null;
        if (warmupError != null || !Boolean.TRUE.equals(warmedUp)) {
            callback.onError(warmupError != null
                    ? ApiCall.toIOException(warmupError)
                    : new ErrorInfo(ErrorInfo.Kind.GENERIC, null));
            return;
        }
        try {
            outer.realCall.followUp(request).enqueue(new ForwardingCallback2(outer, callback));
        } catch (IOException e) {
            callback.onError(e);
        }
    }
}
