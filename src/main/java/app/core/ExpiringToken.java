/*
 * Turns an HTTP 403 response whose JSON body carries a token, a cookie header and a lifetime into
 * a token paired with its parsed cookie and a deadline. fromResponse returns null when the
 * response is not this kind of challenge, and throws IOException when it is but its fields fail
 * validation. matchesCookie checks the parsed cookie against the cookie the caller supplies.
 */
package app.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExpiringToken {

    public final String token;
    public final ChallengeCookie cookie;
    /**
     * Deadline on the System.nanoTime clock, so compare it with nanoTime rather than wall-clock
     * time; a ttl of 60 gives the current nanoTime plus 60,000,000,000.
     */
    public final long expiresAtNanos;

    public ExpiringToken(String token, ChallengeCookie cookie, long expiresAtNanos) {
        this.token = token;
        this.cookie = cookie;
        this.expiresAtNanos = expiresAtNanos;
    }

    /**
     * Returns false when cookie is null, but c must be non-null because its fields are read. Both
     * hosts must equal the same decoded string, and path and secure must match; c also needs no
     * extras or flags, a fixed decoded value and no expiry.
     */
    public static boolean matchesCookie(ChallengeCookie c, ChallengeCookie cookie) {
        return cookie != null
                && StringDecoder.decode(
                new byte[]{},
                new byte[]{}).equals(cookie.host)
                && StringDecoder.decode(
                new byte[]{},
                new byte[]{}).equals(c.host)
                && cookie.path.equals(c.path)
                && cookie.secure == c.secure
                && c.extras.isEmpty()
                && c.flags.isEmpty()
                && StringDecoder.decode(
                new byte[]{},
                new byte[]{}).equals(c.value())
                && c.expiry() == null;
    }

    public static ExpiringToken fromResponse(Response response, ChallengeCookie cookie)
            throws IOException {
        // Non-403 responses and empty bodies are not treated as errors, only as "no token".
        if (response.code() != 403 || response.body() == null) return null;

            JSONObject j;
            try {
                // string() consumes the body, so the caller cannot read it again afterwards.
                j = new JSONObject(response.body().string());
            } catch (JSONException e) {
                return null;
            }

        // A missing key reads as 0 through optInt, so it fails this check just like any code other
        // than 1430001002.
        if (j.optInt(StringDecoder.decode(
                new byte[]{},
                new byte[]{}))
                != 1430001002) return null;
        if (!StringDecoder.decode(
                new byte[]{},
                new byte[]{})
                .equals(j.optString(StringDecoder.decode(
                new byte[]{},
                new byte[]{}))))
            return null;

        try {
            JSONObject data = j.getJSONObject(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
            String token = data.getString(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));
            String cookieHeader = data.getString(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));

            ChallengeCookie.Builder builder = new ChallengeCookie.Builder();
            builder.parse(null, cookieHeader);
            ChallengeCookie parsed = builder.build();
            long ttl = data.getLong(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}));

            if (!token.matches(StringDecoder.decode(
                    new byte[]{},
                    new byte[]{}))) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The lifetime must lie between 1 and 300 seconds inclusive, so 0 and 301 are both
            // rejected.
            if (ttl < 1 || ttl > 300) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!matchesCookie(parsed, cookie)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // The token has to double as the parsed cookie's name.
            if (!token.equals(parsed.name)) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return new ExpiringToken(
                    token, parsed, System.nanoTime() + TimeUnit.SECONDS.toNanos(ttl));
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }
}
