package app.core;

import java.util.function.Function;

import okhttp3.HttpUrl;

/** Creates the per-host signing client for ApiClient (kind 1) from the host's origin. */
public final class DispatchFunction implements Function<String, FontTokenClient> {
    public final int kind;
    public final HttpUrl origin;

    public DispatchFunction(int kind, HttpUrl origin) {
        this.kind = kind;
        this.origin = origin;
    }

    @Override
    public FontTokenClient apply(String host) {
        return kind == 1 ? new FontTokenClient(origin, new KeyHolder(new SigningKey()::sign)) : null;
    }
}
