package app.core;

import java.util.LinkedHashSet;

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
            delegate = new LinkedHashSet<>();
        }
    }

    @Override
    public void onFailure(Call2 call, Throwable throwable) {
        Checks.checkNotNull("call", call);
        Checks.checkNotNull("", throwable);
        Results.Failure error = ErrorWrapper.toFailure(throwable);
        Object fn = delegate;
        ((ResultSink) fn).accept(error);
    }

    @Override
    public void onResponse(Call2 call, Response2 response) {
        Checks.checkNotNull("call", call);
        Object fn = delegate;
        ((ResultSink) fn).accept(response);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 3: {
                return '<' + (String) delegate + '>';
            }
            default: {
                return super.toString();
            }
        }
    }
}
