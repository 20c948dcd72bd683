/*
 * Backend stand-in (stubs/server), not part of the app: the stand-in server's state. Content, contact and legal
 * config, the held update (its APK file; size and SHA-256 are computed at load), device templates (their zip
 * archives are built at load from the files listed in the data file) and instances come from stubs/server/data.json;
 * tickets, purchases, issued tokens, analytics batches and verifications live in memory for the server's life.
 */
package app.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class State {
    final Path dir;
    final Map<String, Object> data;
    /** The server's own origin, set once it listens (for URLs it hands out). */
    volatile String origin;

    final byte[] apk;
    final String apkSha256;
    final Map<String, byte[]> templateArchives = new LinkedHashMap<>();

    final AtomicLong ids = new AtomicLong(1000);
    final SecureRandom random = new SecureRandom();
    final Map<Long, Map<String, Object>> tickets = new LinkedHashMap<>();
    final Map<Long, List<Map<String, Object>>> messages = new HashMap<>();
    final Map<Long, Map<String, Object>> purchases = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, Map<String, Object>> signingTokens = new HashMap<>();
    final Deque<Map<String, Object>> analyticsBatches = new ArrayDeque<>();
    final Map<Long, Map<String, Object>> verifications = new LinkedHashMap<>();
    private final Map<String, Object[]> idempotent = new HashMap<>();
    private final Deque<String> log = new ArrayDeque<>();

    private State(Path dir, Map<String, Object> data, byte[] apk) throws IOException {
        this.dir = dir;
        this.data = data;
        this.apk = apk;
        this.apkSha256 = sha256Hex(apk);
        for (Map<String, Object> template : list("templates")) {
            templateArchives.put(templateKey(number(template, "versionCode"), number(template, "buildNumber")),
                    zip(template));
        }
    }

    @SuppressWarnings("unchecked")
    static State load(Path dir) throws IOException {
        Object data = Json.parse(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8));
        Map<String, Object> map = (Map<String, Object>) data;
        Map<String, Object> update = (Map<String, Object>) map.get("update");
        byte[] apk = Files.readAllBytes(dir.resolve((String) update.get("apk")));
        return new State(dir, map, apk);
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        Object value = data.get(name);
        return value == null ? Collections.emptyList() : (List<Map<String, Object>>) value;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> object(String name) {
        return (Map<String, Object>) data.get(name);
    }

    static long number(Map<String, Object> map, String name) {
        return ((Number) map.get(name)).longValue();
    }

    static String templateKey(long versionCode, long buildNumber) {
        return versionCode + "/" + buildNumber;
    }

    /** The template's archive: a zip of its listed files, entries dated by the template's timestamp. */
    @SuppressWarnings("unchecked")
    private static byte[] zip(Map<String, Object> template) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, Object> file : ((Map<String, Object>) template.get("files")).entrySet()) {
                ZipEntry entry = new ZipEntry(file.getKey());
                entry.setTime(number(template, "updatedAt"));
                zip.putNextEntry(entry);
                zip.write(String.valueOf(file.getValue()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String sha256Hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new record with a fresh id and its creation time (also its update time). */
    Map<String, Object> newRecord() {
        long now = System.currentTimeMillis();
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", ids.incrementAndGet());
        record.put("createdAt", now);
        record.put("updatedAt", now);
        return record;
    }

    /** A fresh random token, URL-safe base64 of 32 bytes. */
    String token() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Runs {@code make} once per (scope, Idempotency-Key): a repeated key with the same body gets the first
     * result again, a repeated key with another body is refused. Without a key it always runs.
     */
    synchronized Object once(String scope, StubServer.Call call, Supplier<Object> make) {
        String key = call.header(Wire.HEADER_IDEMPOTENCY_KEY);
        if (key == null || key.isEmpty()) {
            return make.get();
        }
        String bodyHash = sha256Hex(call.body);
        Object[] earlier = idempotent.get(scope + ' ' + key);
        if (earlier != null) {
            if (!earlier[0].equals(bodyHash)) {
                return Wire.error(409, "Idempotency-Key reused with another body");
            }
            return earlier[1];
        }
        Object result = make.get();
        idempotent.put(scope + ' ' + key, new Object[]{bodyHash, result});
        return result;
    }

    synchronized void log(String line) {
        if (Boolean.getBoolean("stub.server.verbose")) {
            System.out.println(line);
        }
        log.addLast(line);
        while (log.size() > 500) {
            log.removeFirst();
        }
    }

    /** The last requests served, oldest first ("METHOD uri -> status"). */
    synchronized List<String> requests() {
        return new ArrayList<>(log);
    }
}
