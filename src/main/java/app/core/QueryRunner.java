package app.core;

import android.content.Context;

import java.util.List;

public final class QueryRunner {

    public final HostConfig        settings;
    public final Checker            cache;
    public final Request      repository;

    public QueryRunner(Context context) {
        settings = HostConfig.fromContext(context);
        cache  = new Checker(context, ((AppConfig) settings.origin).identifier,
                (String) settings.tenantId);
        repository = Request.create(context, settings, cache);
    }

    public final Object query(Class type, List list) {
        return new CacheBuilder(
                (AppConfig) settings.origin,
                (List) settings.spkiPins, list,
                new Authenticator(
                        (String) settings.tenantId,
                        new CollectorAdapter(cache)))
                .build(type);
    }
}
