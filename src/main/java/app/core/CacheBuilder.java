package app.core;

import java.util.List;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;

/** Builds the Retrofit services of one backend on an {@link ApiClient} for the given routes. */
public final class CacheBuilder {
    public final HttpUrl origin;
    public final Retrofit retrofit;

    @SuppressWarnings("unchecked")
    public CacheBuilder(Object origin, Object spkiPins, List<CacheHeader> routes, Authenticator credentials) {
        this.origin = (HttpUrl) origin;
        this.retrofit = new Retrofit.Builder()
                .baseUrl(this.origin)
                .callFactory(new ApiClient(this.origin, routes, credentials, (List<String>) spkiPins))
                .build();
    }

    public final <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public final <T> T build(Class<T> service) {
        return create(service);
    }
}
