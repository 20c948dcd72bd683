/*
 * Produces the pieces a request signature is built from, and reports every rejected input as an
 * IOException. buildManifest turns a request body into a SHA-256 hex string. A plain body is
 * streamed through computeDigest under a 256 KiB cap. A multipart body becomes one line per part,
 * with the sorted lines hashed together under a shared byte budget. buildHeaderBlock validates and
 * normalizes the URL query and gathers header-derived values. It then joins these with
 * caller-supplied digests into a newline-separated block. findFirstGroup, encodeParam and
 * sha256Hex are the helpers these two paths share.
 */
package app.core;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.ByteString;
import okio.HashingSink;
import okio.Okio;

/**
 * 请求签名器：为请求正文生成摘要，并拼接待签名的文本块。
 */
public final class RequestSigner {

    /** 统一长度 + 摘要结果。 */
    public static final class DigestResult {
        public final long length;
        public final String digest;

        public DigestResult(long length, String digest) {
            this.length = length;
            this.digest = digest;
        }
    }

    /**
     * Returns capture group 1 of the first match found anywhere in the header. A missing header or
     * no match yields "" when optional and throws when required.
     */
    public static String findFirstGroup(String headerValue, String patternValue, boolean contentDispositionRequired) throws IOException {
        if (headerValue == null) {
            if (contentDispositionRequired) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            return "";
        }
        StringBuilder patternBuilder = new StringBuilder();
        StringDecoder.appendDecoded(new byte[]{}, new byte[]{}, patternBuilder, patternValue);
        Matcher matcher = Pattern.compile(patternBuilder.append(StringDecoder.decode(new byte[]{}, new byte[]{})).toString()).matcher(headerValue);
        if (matcher.find()) {
            return matcher.group(1);
        }
        if (contentDispositionRequired) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return "";
    }

    /**
     * A null body hashes the empty string, so it still yields a 64-character hex digest.
     */
    public static String buildManifest(RequestBody requestBodyValue) throws IOException {
        if (requestBodyValue == null) {
            return sha256Hex("");
        }
        if (!(requestBodyValue instanceof MultipartBody)) {
            return computeDigest(262144L, requestBodyValue).digest;
        }
        MultipartBody multipartBody = (MultipartBody) requestBodyValue;
        List<MultipartBody.Part> parts = multipartBody.parts();
        // More than 32 parts are rejected before any part body is read.
        if (parts.size() > 32) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        List<String> components = new ArrayList<>();
        // 所有分段的正文共用同一份剩余字节额度。
        long remainingBodyBudget = 536870912L;
        for (MultipartBody.Part part : parts) {
            // A part without headers gives a null header value, so the required name lookup below
            // throws.
            String headerValue = part.headers() == null ? null : part.headers().get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String nameValue = findFirstGroup(headerValue, StringDecoder.decode(new byte[]{}, new byte[]{}), true);
            String filenameValue = findFirstGroup(headerValue, StringDecoder.decode(new byte[]{}, new byte[]{}), false);
            // The name is required, but a missing filename becomes "". Names over 128 characters
            // or filenames over 512 are rejected.
            if (nameValue.length() > 128 || filenameValue.length() > 512) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            RequestBody partBody = part.body();
            DigestResult payloadDigest = computeDigest(remainingBodyBudget, partBody);
            // Each part spends its own byte count from the budget of 536870912 bytes (512 MiB). A
            // first part of 100 bytes leaves 536870812 for the remaining parts.
            remainingBodyBudget -= payloadDigest.length;
            // type() keeps only the top-level media type, so image/png contributes "image".
            String contentTypeValue = partBody.contentType() == null ? "" : partBody.contentType().type();
            // Base64url without padding never produces tabs or newlines, so user-controlled names
            // cannot break the tab-separated fields or the newline-separated lines.
            components.add(Base64.getUrlEncoder().withoutPadding().encodeToString(nameValue.getBytes(StandardCharsets.UTF_8)) + "\t" + Base64.getUrlEncoder().withoutPadding().encodeToString(filenameValue.getBytes(StandardCharsets.UTF_8)) + "\t" + Base64.getUrlEncoder().withoutPadding().encodeToString(contentTypeValue.getBytes(StandardCharsets.UTF_8)) + "\t" + payloadDigest.length + "\t" + payloadDigest.digest);
        }

        // Sorting makes the manifest independent of the order in which parts were added.
        Collections.sort(components);
        String manifestMaterial = StringDecoder.decode(new byte[]{}, new byte[]{}) + String.join("\n", components) + "\n";
        return sha256Hex(manifestMaterial);
    }

    public static String buildHeaderBlock(Request request, String accessKeyId, String contentDigest, int expiresSeconds, String timeStamp, String scope, String contentSha256Digest) throws IOException {
        String algorithm = StringDecoder.decode(new byte[]{}, new byte[]{});
        HttpUrl requestUrl = request.url();
        String requestHost = requestUrl.host();
        String query = requestUrl.encodedQuery();
        String normalizedQuery;
        if (query == null || query.isEmpty()) {
            normalizedQuery = "";
        } else {
            // Queries longer than 16384 characters are rejected before any parsing.
            if (query.length() > 16384) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            List<String[]> encodedQueryParts = new ArrayList<>();
            try {
                // The -1 limit keeps trailing empty pieces. An empty piece then has an empty name
                // and is rejected below instead of being silently dropped.
                String[] queryParts = query.split(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
                for (String queryEntry : queryParts) {
                    // The limit of 2 lets a value contain the separator. A piece without a
                    // separator gets the value "".
                    String[] queryPair = queryEntry.split(StringDecoder.decode(new byte[]{}, new byte[]{}), 2);
                    // Malformed percent escapes make URLDecoder throw IllegalArgumentException,
                    // which the catch below turns into an IOException.
                    String rawName = URLDecoder.decode(queryPair[0], StringDecoder.decode(new byte[]{}, new byte[]{}));
                    String rawValue = URLDecoder.decode(queryPair.length == 2 ? queryPair[1] : "", StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (rawName.isEmpty() || rawName.contains("\r") || rawName.contains("\n") || rawValue.contains("\r") || rawValue.contains("\n")) {
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                    // Decoding and then re-encoding with encodeParam gives the same text one
                    // canonical form, however the client escaped it.
                    encodedQueryParts.add(new String[]{encodeParam(rawName), encodeParam(rawValue)});
                }
            } catch (IllegalArgumentException invalidQuery) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            // The count is checked only after every pair has been parsed and validated.
            if (encodedQueryParts.size() > 100) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            encodedQueryParts.sort(new ComparatorByKind(2));
            List<String> serializedQueryParts = new ArrayList<>();
            for (String[] encodedQueryPart : encodedQueryParts) {
                serializedQueryParts.add(encodedQueryPart[0] + StringDecoder.decode(new byte[]{}, new byte[]{}) + encodedQueryPart[1]);
            }
            normalizedQuery = String.join(StringDecoder.decode(new byte[]{}, new byte[]{}), serializedQueryParts);
        }
        String contentDigestHeader = request.header(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The content-digest header is hashed rather than embedded. An absent header hashes "".
        String contentDigestHash = sha256Hex(contentDigestHeader == null ? "" : contentDigestHeader);
        String expiresSecondsText = Integer.toString(expiresSeconds);
        String signedSecurityToken = request.header(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String securityTokenText = signedSecurityToken == null ? "" : signedSecurityToken;
        String signedTlsToken = request.header(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String tlsTokenText = signedTlsToken == null ? "" : signedTlsToken;
        // The 13 fields stay in this fixed order. Absent security and TLS token headers contribute
        // empty lines rather than being omitted.
        String[] signatureComponents = {algorithm, accessKeyId, request.method(), requestHost, normalizedQuery, contentSha256Digest, contentDigestHash, contentDigest, expiresSecondsText, timeStamp, scope, securityTokenText, tlsTokenText};
        // 任一组成部分为空或含换行都会破坏按行拼接的结构。
        for (String signatureComponent : signatureComponents) {
            // Characters 10 and 13 are LF and CR. A null field is rejected here as well.
            if (signatureComponent == null || signatureComponent.indexOf(10) >= 0 || signatureComponent.indexOf(13) >= 0) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
        // No trailing newline is added, unlike the manifest text.
        return String.join("\n", signatureComponents);
    }

    public static String encodeParam(String queryValue) throws IOException {
        // URLEncoder applies form encoding, and three string replacements are then applied to the
        // result in order.
        String percentEncoded = URLEncoder.encode(queryValue, StringDecoder.decode(new byte[]{}, new byte[]{}));
        percentEncoded = percentEncoded.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})).replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})).replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        return percentEncoded;
    }

    public static String sha256Hex(String textValue) {
        ByteString emptyValue = ByteString.EMPTY;
        // The hex digest is the SHA-256 of the UTF-8 bytes, written as 64 lowercase hex
        // characters.
        return ByteString.encodeUtf8(textValue).sha256().hex();
    }

    public static DigestResult computeDigest(long limitBytes, RequestBody body) throws IOException {
        // 声明的长度超过上限时直接拒绝。
        long contentLength = body.contentLength();
        // OkHttp reports an unknown length as -1, which passes this check, so bodies of unknown
        // length are handled only by the sink limit below.
        if (contentLength > limitBytes) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // 正文写入摘要器，实际写入的字节数记在 byteCountHolder 中。
        long[] byteCountHolder = new long[]{0L};
        HashingSink hashingSink = HashingSink.sha256(Okio.blackhole());
        LimitedSink limitedSink = new LimitedSink(hashingSink, byteCountHolder, limitBytes);
        // Closing the buffered sink flushes any remaining buffered bytes through limitedSink into
        // hashingSink, so hash() below covers the whole body.
        try (BufferedSink bufferedSink = Okio.buffer(limitedSink)) {
            body.writeTo(bufferedSink);
        }
        ByteString messageDigest = hashingSink.hash();
        if (messageDigest == null) {
            Intrinsics.checkNotNull(null);
            throw null;
        }
        byte[] digestBytes = messageDigest.toByteArray();
        Intrinsics.checkNotNull(digestBytes);
        String hexDigest = ByteString.of(digestBytes).hex();
        // The reported length is the byte count held in byteCountHolder, not the declared
        // contentLength.
        return new DigestResult(byteCountHolder[0], hexDigest);
    }
}
