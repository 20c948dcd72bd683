/*
 * Requests a lease renewal from a remote service and turns its JSON reply into a lease result
 * after checking each field. create wires the host origin, tenant id, pinned key list, three cache
 * headers and an authenticator into a builder that yields the service, and wraps the request
 * credentials for later loaders. fetchWithRetry makes one attempt through a new loader and, on a
 * 401 from either the HTTP status or the body's code field, calls commit on that loader and tries
 * exactly once more. Other failures leave as IOException subtypes or validation errors.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Response;

public final class ApiRequester {
    public final LeaseApi service;
    public final CacheLoader.Owner credentials;

    /**
     * The service must be non-null, while credentials are stored without any check.
     */
    public ApiRequester(LeaseApi service, ResultWrapper credentials) {
        if (service == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        this.service = service;
        this.credentials = credentials;
    }

    /**
     * Builds every collaborator from the app context; the same host config supplies the origin,
     * tenant id and pin list, so all three refer to one server.
     */
    public static ApiRequester create(Context appContext) {
        HostConfig hostConfig = HostConfig.fromContext(appContext);
        Checker checker = new Checker(appContext, ((HttpUrl) hostConfig.origin).host(), (String) hostConfig.tenantId);
        Request request = Request.fromContext(appContext);
        // Three fixed headers, where the first two share PREFIX_A and differ only in name and
        // suffix.
        final CacheHeader[] headerArray = new CacheHeader[]{
            CacheHeader.create(CacheHeader.NAME_A, CacheHeader.PREFIX_A, CacheHeader.SUFFIX_A),
            CacheHeader.create(CacheHeader.NAME_B, CacheHeader.PREFIX_A, CacheHeader.SUFFIX_B),
            CacheHeader.create(CacheHeader.NAME_C, CacheHeader.PREFIX_B, CacheHeader.SUFFIX_C)
        };
        final List<CacheHeader> headers = Arrays.asList(headerArray);
        final CollectorAdapter collector = new CollectorAdapter(checker);
        final Authenticator authenticator = new Authenticator((String) hostConfig.tenantId, collector);
        List<String> spkiPins = (List<String>) hostConfig.spkiPins;
        CacheBuilder builder = new CacheBuilder((HttpUrl) hostConfig.origin, spkiPins, headers, authenticator);
        final LeaseApi service = builder.build(LeaseApi.class);
        ResultWrapper credentials = new ResultWrapper(request);
        return new ApiRequester(service, credentials);
    }

    /**
     * Runs one renewal call and validates in stages: transport result, HTTP status, body size,
     * JSON syntax, the root code field, then the data object.
     */
    public final Validators.LeaseResult fetchResponse(CacheLoader client) throws IOException {
        final Response<ResponseBody> result = client.execute(service.renewLease());
        if (result == null) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        ResponseBody body = result.body();
        okhttp3.Response response = result.raw();
        // A failed status or a missing body closes what was received before throwing, and the
        // status code travels in the exception so the retry logic can test for 401.
        if (!response.isSuccessful() || body == null) {
            if (body != null) {
                body.close();
            }
            int statusCode = response.code();
            throw new HttpStatusException(statusCode);
        }
        String json;
        // The body can be read only once; finally closes it even when reading fails.
        try {
            json = body.string();
        } finally {
            body.close();
        }
        String name = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Rejects empty or oversized replies; 524288 is 512 × 1024 characters.
        if (json == null || json.isEmpty() || json.length() > 524288) {
            throw Validators.invalid(StringDecoder.decode(new byte[]{}, new byte[]{}) + name);
        }
        JSONObject rootJsonObject;
        try {
            rootJsonObject = new JSONObject(json);
        } catch (JSONException exception) {
            throw Validators.invalid(StringDecoder.decode(new byte[]{}, new byte[]{}) + name);
        }
        try {
            int code = rootJsonObject.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Any nonzero code is a server-side error. An absent message gets a fallback text,
            // while a present one must pass checkText with a 4096 limit.
            if (code != 0) {
                String message = rootJsonObject.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (message.isEmpty()) {
                    message = StringDecoder.decode(new byte[]{}, new byte[]{});
                } else {
                    Validators.checkText(message, 4096, StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                throw new Validators.ValidationException(code, message);
            }
        } catch (JSONException e) {
            // A missing or non-integer code field is reported as an invalid reply.
            throw Validators.invalid(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        try {
            // Four data fields are required and checked, but only the licence string goes into the
            // result; the others are validated and then dropped.
            JSONObject dataJsonObject = rootJsonObject.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String licence = Validators.requireString(dataJsonObject.get(StringDecoder.decode(new byte[]{}, new byte[]{})));
            Validators.requireTriple(dataJsonObject.get(StringDecoder.decode(new byte[]{}, new byte[]{})));
            Object expires = dataJsonObject.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Validators.requirePositiveLong(StringDecoder.decode(new byte[]{}, new byte[]{}), expires);
            Object nextCheck = dataJsonObject.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Validators.requireTimestamp(StringDecoder.decode(new byte[]{}, new byte[]{}), nextCheck);
            final Validators.LeaseResult licenseMessage = new Validators.LeaseResult(licence);
            return licenseMessage;
        } catch (JSONException | IllegalArgumentException exception) {
            Exception error = exception;
            // Validation errors pass through unchanged, so their code still reaches
            // fetchWithRetry, while other parse failures become a generic invalid-reply error.
            if (error instanceof Validators.ValidationException) {
                throw (Validators.ValidationException) error;
            }
            throw Validators.invalid(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Carries the HTTP status so callers can branch on it without parsing the message.
     */
    public static final class HttpStatusException extends IOException {
        public final int statusCode;

        public HttpStatusException(int statusCode) {
            super(StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, new StringBuilder(), statusCode));
            this.statusCode = statusCode;
        }
    }

    /**
     * One loader serves both attempts, so anything commit changes applies to the second call; a
     * failure on that second call propagates with no further retry.
     */
    public final Validators.LeaseResult fetchWithRetry() throws IOException {
        CacheLoader client = new CacheLoader(credentials);
        try {
            final Validators.LeaseResult response = fetchResponse(client);
            return response;
        } catch (HttpStatusException e) {
            // Retry once after an unauthorized response.
            if (e.statusCode != 401) {
                throw e;
            }
            client.commit();
            final Validators.LeaseResult response;
            response = fetchResponse(client);
            return response;
        } catch (Validators.ValidationException e) {
            if (e.code != 401) {
                throw e;
            }
            client.commit();
            final Validators.LeaseResult response;
            response = fetchResponse(client);
            return response;
        }
    }
}
