package app.core;

import android.content.Context;

import java.util.function.Function;

import okhttp3.HttpUrl;

/** Makes the verification client of an API host, on the verification origin. */
public final class VerificationClientFactory implements Function<String, VerificationClient> {
    public final Context context;
    public final HttpUrl origin;

    public VerificationClientFactory(Context context, HttpUrl origin) {
        this.context = context;
        this.origin = origin;
    }

    @Override
    public VerificationClient apply(String host) {
        return new VerificationClient(context, origin);
    }
}
