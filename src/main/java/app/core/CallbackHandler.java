/*
 * Links Retrofit call callbacks to a Kotlin coroutine by resuming the stored Continuation with
 * either the Response or a failure result. For the callback path, `delegate` must be a
 * Continuation.
 */
package app.core;

import java.util.LinkedHashSet;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import retrofit2.Call;
import retrofit2.Response;

public final class CallbackHandler implements Callback3 {
    public final int kind;
    public Object delegate;

    public CallbackHandler(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    public CallbackHandler(int kind) {
        this.kind = kind;
        if (kind != 4) {
            // Kind 4 leaves `delegate` null; every other kind starts with an empty
            // insertion-ordered set.
            delegate = new LinkedHashSet<>();
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        Checks.checkNotNull("call", call);
        Checks.checkNotNull("", throwable);
        // Wrapping the throwable as a Result failure makes resumeWith rethrow it in the suspended
        // caller instead of returning it as a value.
        Object error = ResultKt.createFailure(throwable);
        ((Continuation) delegate).resumeWith(error);
    }

    @Override
    public void onResponse(Call call, Response response) {
        Checks.checkNotNull("call", call);
        ((Continuation) delegate).resumeWith(response);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 3: {
                // Kind 3 prints the delegate in angle brackets; it must hold a String there.
                return '<' + (String) delegate + '>';
            }
            default: {
                return super.toString();
            }
        }
    }
}
