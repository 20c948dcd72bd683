/*
 * Wraps a remote purchase API: create assembles host config, a shared Checker, fixed cache headers
 * and an Authenticator into an ApiService, and each public operation runs one API call through a
 * fresh CacheLoader built from client. Each operation reads the body with readBody, which turns
 * any non-successful response into HttpException, then parses it through ApiUtils. A 401, whether
 * reported as HttpException or as ValidationException, triggers cloudStore.commit() and exactly
 * one repeat of the same call; any error from the repeat propagates.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

public final class PurchaseClient {

    public final ApiService api;
    public final CacheLoader.Owner client;

    public PurchaseClient(ApiService api, ResultWrapper client) {
        // Only api is required here; a null client is stored as is and fails later when a
        // CacheLoader is built from it.
        if (api == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.api = api;
        this.client = client;
    }

    public static PurchaseClient create(final Context context) {
        // The same checker instance goes to both the Request and, wrapped in a CollectorAdapter,
        // the Authenticator, so both work against one host and tenant.
        final HostConfig hostConfig = HostConfig.fromContext(context);
        final HttpUrl appInfo = (HttpUrl) hostConfig.origin;
        final Checker checker =
                new Checker(context, appInfo.host(), (String) hostConfig.tenantId);
        final Request request = Request.create(context, hostConfig, checker);
        final List<CacheHeader> headers = Arrays.asList(
                CacheHeader.of(CacheHeader.PRIMARY_NAME,  CacheHeader.DEFAULT_SCOPE,  CacheHeader.PRIMARY_VALUE),
                CacheHeader.of(CacheHeader.SECONDARY_NAME,  CacheHeader.ALTERNATE_SCOPE, CacheHeader.SECONDARY_VALUE),
                CacheHeader.of(CacheHeader.TERTIARY_NAME,  CacheHeader.DEFAULT_SCOPE,  CacheHeader.TERTIARY_VALUE),
                CacheHeader.of(CacheHeader.ADDITIONAL_NAME, StringDecoder.decode(new byte[]{}, new byte[]{}), CacheHeader.ADDITIONAL_VALUE)
        );
        final Authenticator authenticator =
                new Authenticator((String) hostConfig.tenantId, new CollectorAdapter(checker));
        // The ApiService implementation comes from CacheBuilder, combining the origin, the SPKI
        // pin list, the four fixed headers and the authenticator.
        final ApiService api = new CacheBuilder(appInfo, (List) hostConfig.spkiPins, headers, authenticator).create(ApiService.class);
        return new PurchaseClient(api, new ResultWrapper(request));
    }


    public void validate(final long orderId) throws IOException {
        ApiUtils.toPositiveString(orderId);
        // A new CacheLoader per call means commit() from a 401 affects only this attempt and its
        // single retry.
        final CacheLoader cloudStore = new CacheLoader(client);
        // On 401 the credentials are refreshed once and the call is retried.
        try {
            checkResponse(cloudStore, orderId);
        } catch (HttpException e) {
            // Any non-401 status, such as 500, is rethrown without retrying.
            if (e.statusCode != 401) throw e;
            cloudStore.commit();
            checkResponse(cloudStore, orderId);
        } catch (ApiUtils.ValidationException e) {
            if (e.code == 401) {
                cloudStore.commit();
                checkResponse(cloudStore, orderId);
            } else throw e;
        }
    }

    public SessionInfo fetch(final PageRequest request) throws IOException {
        final String key = request.key;
        ApiUtils.checkKey(key);
        final String envelope = ApiUtils.serializeRequest(request);
        final MediaType jsonType = MediaType.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The body is built once before the try, so the retry sends exactly the same bytes as the
        // first attempt.
        final RequestBody body = RequestBody.create(envelope, jsonType);
        final CacheLoader cloudStore = new CacheLoader(client);
        try {
            final String raw = readBody(cloudStore.execute(api.createPurchase(key, body)));
            return ApiUtils.parse(raw);
        } catch (HttpException e) {
            if (e.statusCode != 401) throw e;
            cloudStore.commit();
            final String raw = readBody(cloudStore.execute(api.createPurchase(key, body)));
            return ApiUtils.parse(raw);
        } catch (ApiUtils.ValidationException e) {
            if (e.code == 401) {
                cloudStore.commit();
                final String raw = readBody(cloudStore.execute(api.createPurchase(key, body)));
                return ApiUtils.parse(raw);
            }
            throw e;
        }
    }


    public void checkResponse(final CacheLoader cloudStore, final long orderId) throws IOException {
        final String raw = readBody(cloudStore.execute(api.cancelOrder(orderId)));
        final JSONObject root = ApiUtils.parseObject(raw, StringDecoder.decode(new byte[]{}, new byte[]{}));
        ApiUtils.checkErrorResponse(root);
        // Only a literal Boolean true passes: a missing key, null, or the string "true" all make
        // the operation throw.
        if (!Boolean.TRUE.equals(root.opt(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            throw ApiUtils.newError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Despite its name, this performs the deletePurchase call and parses its body, so each retry
     * in getItem repeats the delete.
     */
    public SessionInfo parseResult(final CacheLoader cloudStore, final String orderId) throws IOException {
        final String raw = readBody(cloudStore.execute(api.deletePurchase(orderId)));
        return ApiUtils.parseResult(raw, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public SessionInfo getItem(final long orderId) throws IOException {
        // The id is converted to a string once and the same value is used for both attempts.
        final String orderId2 = ApiUtils.toPositiveString(orderId);
        final CacheLoader cloudStore = new CacheLoader(client);
        try {
            return parseResult(cloudStore, orderId2);
        } catch (HttpException e) {
            if (e.statusCode != 401) throw e;
            cloudStore.commit();
            return parseResult(cloudStore, orderId2);
        } catch (ApiUtils.ValidationException e) {
            if (e.code == 401) {
                cloudStore.commit();
                return parseResult(cloudStore, orderId2);
            }
            throw e;
        }
    }


    public SessionInfo updateItem(final long orderId, final String metadata, final String key) throws IOException {
        final String orderId2 = ApiUtils.toPositiveString(orderId);
        ApiUtils.checkKey(key);
        final MediaType jsonType = MediaType.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Metadata is wrapped by ApiUtils.toEnvelope before sending; key is only checked, then
        // passed to payPurchase alongside the body.
        final RequestBody body = RequestBody.create(ApiUtils.toEnvelope(metadata), jsonType);
        final CacheLoader cloudStore = new CacheLoader(client);
        try {
            final String raw = readBody(cloudStore.execute(api.payPurchase(orderId2, key, body)));
            return ApiUtils.parse(raw);
        } catch (HttpException e) {
            if (e.statusCode != 401) throw e;
            cloudStore.commit();
            final String raw = readBody(cloudStore.execute(api.payPurchase(orderId2, key, body)));
            return ApiUtils.parse(raw);
        } catch (ApiUtils.ValidationException e) {
            if (e.code == 401) {
                cloudStore.commit();
                final String raw = readBody(cloudStore.execute(api.payPurchase(orderId2, key, body)));
                return ApiUtils.parse(raw);
            }
            throw e;
        }
    }

    public static String readBody(final Response<ResponseBody> httpResponse) throws IOException {
        if (httpResponse == null) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        final ResponseBody body       = httpResponse.body();
        final okhttp3.Response  request = httpResponse.raw();
        // Success alone is not enough: a 200 whose body is null still goes to the else branch and
        // throws HttpException(200).
        if (request.isSuccessful() && (body != null)) {
            try {
                return body.string();
            } finally {
                // Closing in finally releases the connection even if reading the string fails.
                body.close();
            }
        } else {
            // The body is closed before throwing so a failed response does not hold its connection
            // open.
            if (body != null) body.close();
            throw new HttpException(request.code());
        }
    }


    public static final class HttpException extends IOException {
        /**
         * Callers compare this code against 401 to decide whether to retry.
         */
        public final int statusCode;
        public HttpException(int statusCode) {
            super(StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder(), statusCode));
            this.statusCode = statusCode;
        }
    }
}
