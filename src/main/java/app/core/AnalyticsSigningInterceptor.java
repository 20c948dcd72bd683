/*
 * OkHttp interceptor that signs one tightly limited request, using values the caller attached to
 * it as a JSONObject tag. It reads the key id, account id and sequence from the tag and the time
 * from the analytics server clock. It rejects any request whose URL or method breaks fixed rules,
 * then loads a SigningKey and checks it against the tag. Next it builds a header block from a
 * fresh nonce, a seconds timestamp and a RequestSigner body digest, signs that block and adds the
 * values as headers before proceeding. Every failure surfaces as an IOException.
 */
package app.core;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import org.json.JSONObject;

public final class AnalyticsSigningInterceptor implements Interceptor {
    public final Analytics signer;

    public AnalyticsSigningInterceptor(Analytics signer) {
        this.signer = signer;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Analytics analytics = this.signer;
        // The request must carry a JSONObject tag. Missing keys give optString's empty string or
        // optInt's 0, and a sequence of 0 is rejected below.
        JSONObject params = chain.request().tag(JSONObject.class);
        String expectedKeyId = params.optString(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        String accountId = params.optString(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        int sequence = params.optInt(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        // The clock is read once, so the range check and the timestamp header use the same value.
        long now = analytics.serverClock.now();
        Request request = chain.request();
        SigningKey key = new SigningKey();
        // These checks run before the key is loaded. The host must pass HostPolicy, and the URL
        // must have no user info, query or fragment. The path and the method must each equal a
        // fixed string.
        if (!HostPolicy.isAllowed(request.url().host()) || !request.url().username().isEmpty() || !request.url().password().isEmpty() || !StringDecoder.decode(new byte[]{},
                new byte[]{}).equals(request.url().encodedPath()) || request.url().query() != null
                || request.url().fragment() != null || !StringDecoder.decode(new byte[]{},
                new byte[]{}).equals(request.method())) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        Request signed;
        // IOExceptions thrown inside this block pass through unchanged. Security and runtime
        // errors become an IOException with a fixed message and no cause attached.
        try {
            // Keeps the checked catch below valid.
            if (false) {
                throw (GeneralSecurityException) null;
            }
            key.load();
            if (!key.keyId.equals(expectedKeyId) || accountId == null || !accountId.matches(StringDecoder.decode(new byte[]{},
                    new byte[]{})) || sequence < 1) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            Request.Builder builder = request.newBuilder();
            for (String name : request.headers().names()) {
                // The first six characters are compared case-insensitively, so headers with that
                // prefix never reach the header block or the sent request.
                if (name.regionMatches(true, 0,
                        StringDecoder.decode(new byte[]{},
                        new byte[]{}), 0, 6)) {
                    builder.removeHeader(name);
                }
            }
            Request stripped = builder.build();
            byte[] nonceBytes = new byte[24];
            new SecureRandom().nextBytes(nonceBytes);
            // 24 random bytes encode to a 32-character URL-safe nonce.
            String nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(nonceBytes);
            // now must be milliseconds with 13 or 14 digits. For example, 1234567890123 passes and
            // becomes the timestamp "1234567890".
            if (now < 1000000000000L || now > 99999999999999L) {
                throw new IOException(StringDecoder.decode(new byte[]{},
                        new byte[]{}));
            }
            String timestamp = Long.toString(now / 1000L);
            String bodyDigest = RequestSigner.buildManifest(stripped.body());
            String headerBlock = RequestSigner.buildHeaderBlock(stripped,
                    StringDecoder.decode(new byte[]{},
                    new byte[]{}), accountId, sequence, timestamp, nonce, bodyDigest);
            // The standard-Base64 output of key.sign is decoded and re-encoded as URL-safe Base64
            // without padding.
            String signature = Base64.getUrlEncoder().withoutPadding().encodeToString(Base64.getDecoder().decode(key.sign(headerBlock)));
            Request.Builder signedBuilder = stripped.newBuilder();
            signedBuilder.header(StringDecoder.decode(new byte[]{},
                    new byte[]{}), accountId);
            signedBuilder.header(StringDecoder.decode(new byte[]{},
                    new byte[]{}), Integer.toString(sequence));
            signedBuilder.header(StringDecoder.decode(new byte[]{},
                    new byte[]{}), timestamp);
            signedBuilder.header(StringDecoder.decode(new byte[]{},
                    new byte[]{}), nonce);
            signedBuilder.header(StringDecoder.decode(new byte[]{},
                    new byte[]{}), bodyDigest);
            signedBuilder.header(StringDecoder.decode(new byte[]{},
                    new byte[]{}), signature);
            signed = signedBuilder.build();
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IOException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        return chain.proceed(signed);
    }
}
