package app.core;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Timeout;

/**
 * A backend call made while a security verification of its host is pending. Stand-in: the
 * verification flow (another area) is not joined here, so the call runs as a plain call and keeps
 * the verification state it was made under.
 */
public final class TrackedCall implements Call {
    public final OkHttpClient client;
    public final Request request;
    public final Authenticator.Parser tokenSupplier;
    public final AsyncCheck check;
    public final Call delegate;

    public TrackedCall(OkHttpClient client, Request request, Authenticator.Parser tokenSupplier, AsyncCheck check) {
        this.client = client;
        this.request = request;
        this.tokenSupplier = tokenSupplier;
        this.check = check;
        this.delegate = client.newCall(request);
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Response execute() throws IOException {
        return delegate.execute();
    }

    @Override
    public void enqueue(Callback callback) {
        delegate.enqueue(callback);
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public boolean isExecuted() {
        return delegate.isExecuted();
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public Timeout timeout() {
        return delegate.timeout();
    }

    @Override
    public Call clone() {
        return new TrackedCall(client, request, tokenSupplier, check);
    }
}
