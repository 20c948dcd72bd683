/*
 * Retrofit call adapter that reports a fixed response type and, when an executor is supplied,
 * wraps each Call in ResponseHolder.Wrapper together with that executor.
 */
package app.core;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;

public final class ExecutorCallAdapter implements CallAdapter<Object, Object> {
    public final Type responseType;
    public final Executor callbackExecutor;

    public ExecutorCallAdapter(Type responseType, Executor callbackExecutor) {
        this.responseType = responseType;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public final Type responseType() {
        // Hands Retrofit the value given to the constructor, unchanged.
        return responseType;
    }

    // Without an executor the call is handed back unwrapped.
    @Override
    public final Object adapt(Call<Object> call) {
        return (callbackExecutor != null) ? new ResponseHolder.Wrapper<>(callbackExecutor, call) : call;
    }
}
