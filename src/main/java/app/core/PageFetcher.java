/*
 * Loads the config template list page by page and downloads a config's template archive, handing
 * the bytes to a TemplateArchiveStore. Every request goes through execute. It first consults the
 * network-availability supplier, then runs the call through a CacheLoader built on client and maps
 * the response with a ResponseMapper. A 401 from either the HTTP status or the parsed body
 * triggers runner.commit() and one retry. create assembles the API, client and availability check
 * from a QueryRunner.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Downloads all config templates via DeviceTemplateApi.
 */
public final class PageFetcher implements ReportScreen.Loader {

    /**
     * Required non-null; client and networkAvailable are stored unchecked, and execute reads both
     * on every request.
     */
    public final DeviceTemplateApi source;
    public final CacheLoader.Owner client;
    public final BooleanSupplier networkAvailable;

    public PageFetcher(DeviceTemplateApi source,
                ResultWrapper client,
                DispatchingCondition networkAvailable) {
        this.source = Objects.requireNonNull(source,
                StringDecoder.decode(new byte[]{},
                        new byte[]{}));
        this.client = client;
        StringDecoder.decode(new byte[]{},
                new byte[]{});
        this.networkAvailable = networkAvailable;
    }

    /**
     * Creates the default PageFetcher backed by DeviceTemplateApi.
     */
    public static PageFetcher create(Context context) {
        QueryRunner holder = new QueryRunner(context);
        // The API carries three CacheHeader entries sharing one name, and the same holder's
        // repository backs the client.
        DeviceTemplateApi source = holder.query(DeviceTemplateApi.class,
                Arrays.asList(
                        CacheHeader.of(CacheHeader.primaryKind,
                                CacheHeader.sharedName,
                                CacheHeader.primaryValue),
                        CacheHeader.of(CacheHeader.secondaryKind,
                                CacheHeader.sharedName,
                                CacheHeader.secondaryValue),
                        CacheHeader.of(CacheHeader.tertiaryKind,
                                CacheHeader.sharedName,
                                CacheHeader.tertiaryValue)

                )
        );
        ResultWrapper client = new ResultWrapper(holder.repository);
        return new PageFetcher(source, client,
                new DispatchingCondition(1, holder));
    }


    /**
     * Maps a completed call result to a value.
     */
    @FunctionalInterface
    public interface ResponseMapper<T> {
        /**
         * execute catches HttpStatusException and ResponseParser.ApiException thrown from here to
         * detect a 401.
         */
        T extract(Response<ResponseBody> callback) throws IOException;
    }


    /** HTTP status failure from a response. */
    public static final class HttpStatusException extends IOException {
        /**
         * Kept so execute can tell a 401 from other HTTP failures.
         */
        public final int statusCode;

        public HttpStatusException(int statusCode) {
            super(StringDecoder.build(new byte[]{}, new byte[]{},
                    new StringBuilder(), statusCode));
            this.statusCode = statusCode;
        }
    }

    public interface Callback<T> {}


    // ── Download archive ────────────────────────────────────────────────────

    /**
     * Fetches the template archive for the given config and stores it through the given cache.
     */
    @Override
    public final void download(ResponseParser.AppConfig config, TemplateArchiveStore file) throws IOException {
        Objects.requireNonNull(file, StringDecoder.decode(new byte[]{}, new byte[]{}));

        // These checks run before any request: a missing file gives NullPointerException, a
        // missing config IllegalArgumentException, an inactive config IOException.
        if (config == null) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!config.isActive()) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        long versionCode = config.versionCode;
        Call<ResponseBody> call =
                source.archiveTemplate(versionCode, config.buildNumber);
        // The mapper's result is cast to byte[], so it must yield the archive bytes.
        byte[] zipBytes = (byte[]) execute(call, new HostBridge(5, config));

        file.store(config, zipBytes);
    }

    // ── Paginated config list ───────────────────────────────────────────────

    public static ResponseBody unwrap(Response<ResponseBody> callback) throws IOException {
        if (callback == null) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        okhttp3.Response status = callback.raw();
        ResponseBody body = callback.body();
        // On a non-success status both the error body and any body are closed before throwing, so
        // the connection is released.
        if (!status.isSuccessful()) {
            ResponseBody result = callback.errorBody();
            if (result != null) {
                result.close();
            }
            if (body != null) {
                body.close();
            }
            throw new HttpStatusException(status.code());
        }
        if (body == null) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        // The body is returned open; the caller must close it.
        return body;
    }

    public final <T> T execute(Call<ResponseBody> call,
                          ResponseMapper<T> mapper) throws IOException {
        // Nothing is sent when the supplier reports no network.
        if (!networkAvailable.getAsBoolean()) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }

        CacheLoader runner = new CacheLoader(client);
        try {
            return mapper.extract(runner.execute(call));
        } catch (HttpStatusException e) {
            // Any other status code, like any non-401 ApiException, propagates with no retry.
            if (e.statusCode != 401) {
                throw e;
            }
        } catch (ResponseParser.ApiException e) {
            if (e.code != 401) {
                throw e;
            }
        }

        // On 401, commit the loader and retry once with a fresh copy of the call.
        runner.commit();
        // A Retrofit Call can be executed only once, hence the clone; failures from this second
        // attempt, including another 401, propagate.
        return mapper.extract(runner.execute(call.clone()));
    }

    @Override
    public final ResponseParser.ConfigBatch loadBatch() throws IOException {
        return fetchAllPages();
    }

    public final ResponseParser.ConfigBatch fetchAllPages() throws IOException { // Fetches every template page until the expected count or page budget is reached.
        ArrayList<ResponseParser.ConfigBatch> pages = new ArrayList<>();
        long expectedVersion = Long.MAX_VALUE;
        final int maxPages = 10;
        // At most ten requests: page 1 comes from listAllTemplates, later pages from listTemplates
        // with a page size of 100.
        for (int page = 1; page <= maxPages; page++) {
            Call<ResponseBody> call = page == 1
                    ? source.listAllTemplates()
                    : source.listTemplates(page, 100);
            IndexedFunction parser = new IndexedFunction(11);
            ResponseParser.ConfigBatch result = (ResponseParser.ConfigBatch) execute(call,
                    new HostBridge(6, parser));
            pages.add(result);
            // Starting at Long.MAX_VALUE lets the first page's version set the target, and later
            // pages can only lower it.
            expectedVersion = Math.min(expectedVersion, result.version);
            // Stop once a page comes back empty or the merged entries reach the smallest reported total.
            int merged = ResponseParser.ConfigBatch.merge(pages).entries.size();
            if (result.entries.isEmpty() || merged >= expectedVersion) {
                break;
            }
        }
        var batch = ResponseParser.ConfigBatch.merge(pages);

        // Throws only when all ten pages were used and the target is still unmet. For example,
        // with version 5000 and 100 entries per page, if merge keeps every entry, ten pages give
        // 1000 and this throws. A loop that ends early on an empty page returns the short batch.
        if (batch.entries.size() < expectedVersion && pages.size() == maxPages) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        return batch;
    }


}
