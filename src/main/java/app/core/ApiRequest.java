/*
 * Renews a run lease through RunLeaseApi and turns the JSON reply into TokenVerifier.Claims.
 * execute builds the call from the service and has the given CacheLoader run it. It rejects a null
 * result, or a failed or bodiless response, with HttpStatusException, then reads the body to a
 * string and closes it. The envelope's integer code must be zero. Its data object must yield a
 * token id, a token that passes TokenVerifier.verifyToken, an issued-at value and an expiry, which
 * become the returned Claims. Parse or type failures there are reported through
 * TokenVerifier.tokenError.
 */
package app.core;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public final class ApiRequest {
    /** Checked non-null on construction. */
    public final RunLeaseApi service;
    public final CacheLoader.Owner client;

    public ApiRequest(RunLeaseApi service, ResultWrapper client) {
        // Only service is checked here; client is stored as given.
        if (service == null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        this.service = service;
        this.client = client;
    }

    /**
     * Sends the call through {@code loader} and reads the claims from the JSON response.
     * @return the parsed claims.
     * @throws IOException on a missing result, a non-success response, an error code in the body or a malformed body.
     */
    public final TokenVerifier.Claims execute(CacheLoader loader, String runId, String bpk, RequestBody body) throws IOException {
        Call<ResponseBody> call = service.renewRunLease(runId, bpk, body);
        Response<ResponseBody> result = loader.execute(call);
        // A null result from the loader is reported as a plain IOException, not as a status error.
        if (result == null) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        ResponseBody respBody = result.body();
        okhttp3.Response response = result.raw();
        // A non-success status and a missing body both end here; any body present is closed first,
        // and the exception carries the raw status code, e.g. 503.
        if (!response.isSuccessful() || respBody == null) {
            if (respBody != null) {
                respBody.close();
            }
            throw new HttpStatusException(response.code());
        }
        String payload = null;
        // The body is read fully and closed in finally, so it is released even when reading
        // throws.
        try {
            payload = respBody.string();
        } finally {
            respBody.close();
        }
        JSONObject envelope = TokenVerifier.parseJson(payload);
        try {
            // getInt throws JSONException when the code field is absent or not numeric, and the
            // catch below turns that into a generic token error.
            int code = envelope.getInt(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            if (code != 0) {
                String msg = envelope.optString(StringDecoder.decode(new byte[]{},
                        new byte[]{}),
                        StringDecoder.decode(new byte[]{},
                        new byte[]{}));
                // An empty server message is swapped for a fixed fallback text before the
                // exception is built.
                throw new TokenVerifier.TokenException(code,
                    msg.isEmpty() ? StringDecoder.decode(new byte[]{},
                    new byte[]{}) : msg);
            }
        } catch (JSONException parseEx) {
            throw TokenVerifier.tokenError(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        try {
            JSONObject data = envelope.getJSONObject(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            String tokenId = TokenVerifier.requireString(StringDecoder.decode(new byte[]{},
                    new byte[]{}),
                data.get(StringDecoder.decode(new byte[]{},
                    new byte[]{})));
            // The token value is only checked, not kept; Claims holds the id and the two times.
            TokenVerifier.verifyToken(data.get(StringDecoder.decode(new byte[]{},
                    new byte[]{})));
            long issuedAt = TokenVerifier.requireLong(StringDecoder.decode(new byte[]{},
                    new byte[]{}),
                data.get(StringDecoder.decode(new byte[]{},
                    new byte[]{})));
            // The expiry goes through requireTimestamp while issued-at uses requireLong, so the
            // two fields are validated by different helpers.
            long expiresAt = TokenVerifier.requireTimestamp(StringDecoder.decode(new byte[]{},
                    new byte[]{}),
                data.get(StringDecoder.decode(new byte[]{},
                    new byte[]{})));
            return new TokenVerifier.Claims(tokenId, issuedAt, expiresAt);
        } catch (JSONException | IllegalArgumentException parseEx) {
            // A TokenException from the require or verify helpers is rethrown as is, keeping its
            // own code and message; any other JSONException or IllegalArgumentException becomes
            // the generic token error.
            if (parseEx instanceof TokenVerifier.TokenException) {
                throw (TokenVerifier.TokenException) parseEx;
            }
            throw TokenVerifier.tokenError(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
    }

    /** Thrown when the response is not successful or has no body; carries the status code. */
    public static final class HttpStatusException extends IOException {
        /** @param code the HTTP status code. */
        public HttpStatusException(int code) {
            // The message is a decoded prefix with the status code appended, and the code is also
            // kept in the public field for callers that branch on it.
            super(StringDecoder.appendDecoded(new byte[]{},
                    new byte[]{}, new StringBuilder(), code));
            this.code = code;
        }

        public final int code;
    }
}
