package app.core;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

/** When a queued call's future completes: drops it, and the request once no call waits on it any more. */
public final class CompletionCallback implements BiConsumer<Object, Throwable> {
    public final AsyncCheck check;
    public final ActivityDispatcher.PendingRequest request;
    public final CompletableFuture future;

    public CompletionCallback(AsyncCheck check, ActivityDispatcher.PendingRequest request, CompletableFuture future) {
        this.check = check;
        this.request = request;
        this.future = future;
    }

    @Override
    public final void accept(Object result, Throwable error) {
        synchronized (check.handler) {
            request.futures.remove(future);
            if (request.futures.isEmpty()) {
                ActivityDispatcher.removeRequest(check.handler, request);
            }
        }
    }
}
