/*
 * Signs requests tagged with a FontTokenClient.Token. The URL must match the signer's config and a
 * required prefix. The interceptor then builds a nonce, a seconds timestamp and a body manifest,
 * and signs a header block with the credentials key. It attaches the results as headers, while
 * untagged requests pass through unchanged.
 */
package app.core;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;

/** Adds nonce, timestamp and signature headers to token-tagged requests. */
public final class SignedRequestInterceptor implements Interceptor {
  public final FontTokenClient signer;

  public SignedRequestInterceptor(FontTokenClient signer) {
    this.signer = signer;
  }

  @Override public Response intercept(Chain chain)
      throws IOException {
    Request request = FontTokenClient.unwrapRequest(
        FontTokenClient.wrapRequest(chain.request()));
    FontTokenClient.Token keyMaterial =
        request.tag(FontTokenClient.Token.class);
    if (keyMaterial == null) {
      return chain.proceed(request);
    }
    HttpUrl endpoint = request.url();
    // A mismatch fails the call with an IOException before anything is sent.
    if (!signer.isSameConfig(endpoint)
        || !endpoint.toString().startsWith(
            StringDecoder.decode(new byte[0], new byte[0]))) {
      throw new IOException(
          StringDecoder.decode(new byte[0], new byte[0]));
    }
    // 24 random bytes encode to exactly 32 URL-safe characters, so there is no padding.
    byte[] bytes = new byte[24];
    signer.random.nextBytes(bytes);
    String nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    // Whole seconds, e.g. 12345678 ms gives "12345".
    String issuedAt = Long.toString(signer.tokenStore.currentTimeMillis() / 1000L);
    String bodyHash = RequestSigner.buildManifest(request.body());
    SignatureProvider replacementSigner =
        request.tag(SignatureProvider.class);
    String lifetimeSeconds = Integer.toString(keyMaterial.lifetime);
    String signedHeader = replacementSigner == null
        ? null
        : replacementSigner.sign(request, bodyHash, keyMaterial.token, keyMaterial.lifetime);
    // The optional signer's header is added before the header block is built, so the block covers
    // it.
    if (signedHeader != null) {
      Request.Builder builder = request.newBuilder();
      builder.header(StringDecoder.decode(new byte[0], new byte[0]), signedHeader);
      request = builder.build();
    }
    String headerBlock = RequestSigner.buildHeaderBlock(
        request,
        StringDecoder.decode(new byte[0], new byte[0]),
        keyMaterial.token,
        keyMaterial.lifetime,
        issuedAt,
        nonce,
        bodyHash);
    String signature;
    try {
      // The key's standard base64 signature is re-encoded as URL-safe without padding. Any failure
      // becomes an IOException.
      signature = Base64.getUrlEncoder().withoutPadding().encodeToString(
          Base64.getDecoder().decode(
              ((KeyHolder) signer.credentials).key.sign(headerBlock)));
    } catch (GeneralSecurityException | RuntimeException exception) {
      throw new IOException(
          StringDecoder.decode(new byte[0], new byte[0]));
    }
    Request.Builder signedBuilder = request.newBuilder();
    signedBuilder.header(StringDecoder.decode(new byte[0], new byte[0]), keyMaterial.token);
    signedBuilder.header(StringDecoder.decode(new byte[0], new byte[0]), lifetimeSeconds);
    signedBuilder.header(StringDecoder.decode(new byte[0], new byte[0]), issuedAt);
    signedBuilder.header(StringDecoder.decode(new byte[0], new byte[0]), nonce);
    signedBuilder.header(StringDecoder.decode(new byte[0], new byte[0]), bodyHash);
    signedBuilder.header(StringDecoder.decode(new byte[0], new byte[0]), signature);
    return chain.proceed(signedBuilder.build());
  }
}
