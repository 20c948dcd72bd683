/*
 * Builds HTTP access from host settings. The constructor derives a Checker keyed by the origin
 * host and tenant id, and a Request built from both. Each query call assembles a fresh
 * CacheBuilder from the origin, pins, caller list and an Authenticator wrapping the Checker.
 */
package app.core;

import android.content.Context;

import java.util.List;

import okhttp3.HttpUrl;

public final class QueryRunner {

    public final HostConfig        settings;
    public final Checker            cache;
    public final Request      repository;

    public QueryRunner(Context context) {
        settings = HostConfig.fromContext(context);
        cache  = new Checker(context, ((HttpUrl) settings.origin).host(),
                (String) settings.tenantId);
        repository = Request.create(context, settings, cache);
    }

    public final <T> T query(Class<T> type, List list) {
        return new CacheBuilder(
                (HttpUrl) settings.origin,
                (List) settings.spkiPins, list,
                new Authenticator(
                        (String) settings.tenantId,
                        new CollectorAdapter(cache)))
                .build(type);
    }
}
