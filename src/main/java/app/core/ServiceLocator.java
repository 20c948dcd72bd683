/*
 * Wraps a Retrofit ApiService so that each remote call runs synchronously on the calling thread,
 * has its body read by readBody and has its JSON checked before a typed RemoteParser result is
 * returned. The static create method builds the service from the context's HostConfig, seven
 * CacheHeader values and an Authenticator. It also stores the app id, secret and package name that
 * checkAppUpdate later sends. Every other fetch method parses the body with
 * RemoteParser.parseResponse and reads one nested object. Each turns any JSONException into an
 * IOException, so callers handle IOException, plus IllegalArgumentException for the two lookups by
 * id.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Fetches remote data through the {@link ApiService} and validates the parsed responses.
 */
public final class ServiceLocator {
    /**
     * Shared by every fetch method; the constructor guarantees it is non-null.
     */
    public final ApiService api;
    /**
     * Sent unchanged with every checkAppUpdate request; unlike api, these are not null-checked and
     * may be null.
     */
    public final String appId, secret, packageName;

    /**
     * Fails fast with a NullPointerException when api is null, so later calls never have to check
     * it.
     */
    public ServiceLocator(ApiService api, String appId, String secret, String packageName) {
        this.api = Objects.requireNonNull(api, StringDecoder.decode(new byte[]{},new byte[]{}));
        this.appId = appId;
        this.secret = secret;
        this.packageName = packageName;
    }

    /**
     * Reads the host settings from the context, assembles the header list and authenticator, and
     * creates the ApiService proxy before wrapping it with the credentials and the context's
     * package name.
     */
    public static ServiceLocator create(Context context) {
        HostConfig host = HostConfig.fromContext(context);
        // Each header combines its own key and value with the same COMMON_PART; Arrays.asList
        // yields a fixed-size list, so entries cannot be added or removed later.
        List<CacheHeader> basicHeaders = Arrays.asList(
                CacheHeader.of(CacheHeader.FIRST_KEY,
                        CacheHeader.COMMON_PART,
                        CacheHeader.FIRST_VALUE),
                CacheHeader.of(CacheHeader.SECOND_KEY,
                        CacheHeader.COMMON_PART,
                        CacheHeader.SECOND_VALUE),
                CacheHeader.of(CacheHeader.THIRD_KEY,
                        CacheHeader.COMMON_PART,
                        CacheHeader.THIRD_VALUE),
                CacheHeader.of(CacheHeader.FOURTH_KEY,
                        CacheHeader.COMMON_PART,
                        CacheHeader.FOURTH_VALUE),
                CacheHeader.of(CacheHeader.FIFTH_KEY,
                        CacheHeader.COMMON_PART,
                        CacheHeader.FIFTH_VALUE),
                CacheHeader.of(CacheHeader.SIXTH_KEY,
                        CacheHeader.COMMON_PART,
                        CacheHeader.SIXTH_VALUE),
                CacheHeader.of(CacheHeader.SEVENTH_KEY,
                        CacheHeader.COMMON_PART,
                        CacheHeader.SEVENTH_VALUE));
        // The Authenticator receives the host's tenantId and a new AppBootstrap built with 3, and
        // the builder is given the host's origin and spkiPins together with the header list.
        ApiService api = new CacheBuilder(
                host.origin,
                host.spkiPins,
                basicHeaders,
                new Authenticator(host.tenantId, new AppBootstrap(3)))
                .create(ApiService.class);
        return new ServiceLocator(api,
                StringDecoder.decode(new byte[]{},new byte[]{}),
                StringDecoder.decode(new byte[]{},new byte[]{}),
                context.getPackageName());
    }

    /**
     * Turns a finished Retrofit response into its body text, or throws IOException on a non-2xx
     * status or a missing body; every fetch method funnels through here.
     */
    public static String readBody(Response<ResponseBody> result) throws IOException {
        if (!result.isSuccessful()) {
            // Closes the error body before throwing so its connection is released; the message
            // ends with the status code, so a 404 reply yields a message ending in 404.
            if (result.errorBody() != null) result.errorBody().close();
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}) + result.code());
        }
        // The try-with-resources closes the body even when body.string() throws while reading.
        try (ResponseBody body = result.body()) {
            if (body == null) throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            return body.string();
        }
    }

    /**
     * Hands the raw body straight to parseConfig instead of parseResponse, so all validation of
     * this reply happens there.
     */
    public RemoteParser.Config checkAppUpdate() throws IOException {
        return RemoteParser.parseConfig(readBody(api.checkAppUpdate(appId, secret, packageName).execute()));
    }

    /**
     * Collects up to three labelled string values from the data object, skipping absent, null and
     * blank ones; a wrong type or an overlong value rejects the whole reply.
     */
    public RemoteParser.LabelList getContactConfig() throws IOException {
        JSONObject root = RemoteParser.parseResponse(readBody(api.getContactConfig().execute()));
        try {
            JSONObject data = root.getJSONObject(StringDecoder.decode(new byte[]{},new byte[]{}));
            List<RemoteParser.Label> items = new ArrayList<>();
            String[] keys = {
                    StringDecoder.decode(new byte[]{},new byte[]{}),
                    StringDecoder.decode(new byte[]{},new byte[]{}),
                    StringDecoder.decode(new byte[]{},new byte[]{})};
            String[] labels = {};
            for (int i = 0; i < keys.length; ++i) {
                // opt returns Java null for a missing key and JSONObject.NULL for an explicit JSON
                // null, so both checks are needed to skip either case.
                Object raw = data.opt(keys[i]);
                if (raw == null || raw == JSONObject.NULL) continue;
                // A non-string value such as the number 5 is rejected, not converted to text.
                if (!(raw instanceof String)) {
                    throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
                }
                String value = ((String) raw).trim();
                // The limit applies after trimming: 210 characters with 15 surrounding spaces
                // leave 195 and pass, while 201 visible characters fail.
                if (value.length() > 200) {
                    throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
                }
                // A value made only of spaces trims to empty and is dropped without error.
                if (value.isEmpty()) continue;
                items.add(new RemoteParser.Label(keys[i], labels[i], value));
            }
            return new RemoteParser.LabelList(items);
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}), e);
        }
    }

    /**
     * Reads two short strings through getShortString and returns them in a MessageEnvelope whose
     * middle argument is fixed at 0.
     */
    public MessageEnvelope getLegalConfig() throws IOException {
        JSONObject root = RemoteParser.parseResponse(readBody(api.getLegalConfig().execute()));
        try {
            JSONObject data = root.getJSONObject(StringDecoder.decode(new byte[]{},new byte[]{}));
            String publicTime = RemoteParser.getShortString(
                    StringDecoder.decode(new byte[]{},new byte[]{}), data);
            String content = RemoteParser.getShortString(
                    StringDecoder.decode(new byte[]{},new byte[]{}), data);
            data.optString(StringDecoder.decode(new byte[]{},new byte[]{}), null);
            return new MessageEnvelope(publicTime, 0, content);
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}), e);
        }
    }

    /**
     * Builds one Item per array row, along with a non-negative long read from the same data
     * object.
     */
    public RemoteParser.ItemList getProductPage() throws IOException {
        JSONObject root = RemoteParser.parseResponse(readBody(api.getProductPage().execute()));
        try {
            JSONObject data = root.getJSONObject(StringDecoder.decode(new byte[]{},new byte[]{}));
            JSONArray rows = data.getJSONArray(StringDecoder.decode(new byte[]{},new byte[]{}));
            List<RemoteParser.Item> items = new ArrayList<>();
            for (int i = 0; i < rows.length(); ++i) {
                JSONObject row = rows.getJSONObject(i);
                // getLong and getString throw JSONException on a missing or mistyped field, so one
                // bad row fails the whole page as an IOException; isNull is true for both a
                // missing key and a JSON null, giving a null Long in either case.
                items.add(new RemoteParser.Item(
                        row.getLong(StringDecoder.decode(new byte[]{},new byte[]{})),
                        row.getString(StringDecoder.decode(new byte[]{},new byte[]{})),
                        RemoteParser.getNullableString(
                                StringDecoder.decode(new byte[]{},new byte[]{}), row),
                        row.isNull(StringDecoder.decode(new byte[]{},new byte[]{}))
                                ? null
                                : Long.valueOf(row.getLong(StringDecoder.decode(new byte[]{},new byte[]{})))));
            }
            // The second value comes from the data object itself, not from the rows.
            return new RemoteParser.ItemList(items, RemoteParser.getNonNegativeLong(data));
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}), e);
        }
    }

    /**
     * Same row walk as getProductPage, except each Summary takes two nullable strings after the
     * required id and string.
     */
    public RemoteParser.SummaryList getArticlePage() throws IOException {
        JSONObject root = RemoteParser.parseResponse(readBody(api.getArticlePage().execute()));
        try {
            JSONObject data = root.getJSONObject(StringDecoder.decode(new byte[]{},new byte[]{}));
            JSONArray rows = data.getJSONArray(StringDecoder.decode(new byte[]{},new byte[]{}));
            List<RemoteParser.Summary> items = new ArrayList<>();
            for (int i = 0; i < rows.length(); ++i) {
                JSONObject row = rows.getJSONObject(i);
                items.add(new RemoteParser.Summary(
                        row.getLong(StringDecoder.decode(new byte[]{},new byte[]{})),
                        row.getString(StringDecoder.decode(new byte[]{},new byte[]{})),
                        RemoteParser.getNullableString(
                                StringDecoder.decode(new byte[]{},new byte[]{}), row),
                        RemoteParser.getNullableString(
                                StringDecoder.decode(new byte[]{},new byte[]{}), row)));
            }
            return new RemoteParser.SummaryList(items, RemoteParser.getNonNegativeLong(data));
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}), e);
        }
    }

    /**
     * Fetches one item and rejects the reply unless it carries a positive id, a non-blank title
     * and an id equal to the one requested.
     */
    public RemoteParser.ItemInfo getProductDetail(long id) throws IOException {
        // Checked before any request is sent, so an id of 0 or below never reaches the network.
        if (id <= 0) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},new byte[]{}));
        JSONObject root = RemoteParser.parseResponse(readBody(api.getProductDetail(id).execute()));
        try {
            JSONObject data = root.getJSONObject(StringDecoder.decode(new byte[]{},new byte[]{}));
            Long remoteId = RemoteParser.getOptionalLong(
                    StringDecoder.decode(new byte[]{},new byte[]{}), data);
            String title = RemoteParser.getOptionalString(
                    StringDecoder.decode(new byte[]{},new byte[]{}), data);
            // Trimming is used only for the emptiness test; the stored title keeps its original
            // spacing.
            if (remoteId == null || remoteId <= 0
                    || title == null || title.trim().isEmpty()) {
                throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
            RemoteParser.ItemInfo detail = new RemoteParser.ItemInfo(
                    remoteId,
                    title,
                    RemoteParser.getOptionalString(
                            StringDecoder.decode(new byte[]{},new byte[]{}), data),
                    RemoteParser.getOptionalString(
                            StringDecoder.decode(new byte[]{},new byte[]{}), data),
                    RemoteParser.getOptionalLong(
                            StringDecoder.decode(new byte[]{},new byte[]{}), data),
                    RemoteParser.getOptionalLong(
                            StringDecoder.decode(new byte[]{},new byte[]{}), data),
                    RemoteParser.getOptionalLong(
                            StringDecoder.decode(new byte[]{},new byte[]{}), data));
            // remoteId is unboxed here, so values are compared rather than references: requesting
            // 42 and receiving 41 throws, while 42 against 42 returns the detail.
            if (remoteId != id) {
                throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
            return detail;
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}), e);
        }
    }

    /**
     * Like getProductDetail, but the reply also needs a non-blank publicTime, and only the cover
     * string is optional.
     */
    public RemoteParser.Summary getArticle(long id) throws IOException {
        if (id <= 0) throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},new byte[]{}));
        JSONObject root = RemoteParser.parseResponse(readBody(api.getArticle(id).execute()));
        try {
            JSONObject data = root.getJSONObject(StringDecoder.decode(new byte[]{},new byte[]{}));
            Long remoteId = RemoteParser.getOptionalLong(StringDecoder.decode(new byte[]{},new byte[]{}), data);
            String title = RemoteParser.getOptionalString(StringDecoder.decode(new byte[]{},new byte[]{}), data);
            String publicTime = RemoteParser.getOptionalString(StringDecoder.decode(new byte[]{},new byte[]{}), data);
            if (remoteId == null || remoteId <= 0
                    || title == null || title.trim().isEmpty()
                    || publicTime == null || publicTime.trim().isEmpty()) {
                throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
            // The cover may be null; it is read only after the required fields have passed.
            String cover = RemoteParser.getOptionalString(StringDecoder.decode(new byte[]{},new byte[]{}), data);
            RemoteParser.Summary entry = new RemoteParser.Summary(remoteId,
                    title,
                    cover,
                    publicTime);
            // Same value comparison as in getProductDetail, so a reply for a different article is
            // rejected even when all of its fields are valid.
            if (remoteId != id) {
                throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}));
            }
            return entry;
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{},new byte[]{}), e);
        }
    }
}
