package app.core;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

public final class ExecutorCallAdapter implements CallAdapter<Object, Call<?>> {
    public final Type responseType;
    public final Executor callbackExecutor;

    public ExecutorCallAdapter(Type responseType, Executor callbackExecutor) {
        this.responseType = responseType;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public final Type responseType() {
        return responseType;
    }

    // Without an executor the call is handed back unwrapped.
    @Override
    public final Object adapt(ServiceCall call) {
        return (callbackExecutor != null) ? new ResponseHolder.Wrapper<>(callbackExecutor, call) : call;
    }
}
