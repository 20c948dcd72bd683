package app.core;

import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** Хелпер разбора JSON-ответов бэкенда; ненулевой код ошибки превращается в ApiException. */
public final class ResponseParser {

    public static final Pattern idPattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));

    public static final class ApiException extends IOException {
        public final int code;

        public ApiException(int code, String msg) {
            super(msg == null || msg.isEmpty() ? StringDecoder.decode(new byte[]{}, new byte[]{}) : msg);
            this.code = code;
        }
    }

    /** Извлекает вложенный JSON-объект из ответа. Бросает ApiException/IOException при ошибке. */
    public static JSONObject extractData(String responseBody) throws IOException {
        JSONObject root = parseResponse(responseBody);
        try {
            Object data = root.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (data instanceof JSONObject) return (JSONObject) data;
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /** Бросает ApiException/IOException; если все ок — возвращает JSONObject. */
    public static JSONObject parseResponse(String body) throws IOException {
        if (body == null || body.isEmpty()) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        try {
            JSONObject root = new JSONObject(body);
            int error = root.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (error != 0) {
                throw new ApiException(error, root.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
            }
            return root;
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /** Строковое поле с обязательной проверкой длины. */
    public static String requireString(String key, JSONObject o) throws JSONException, IOException {
        String v = o.isNull(key) ? null : o.getString(key);
        if (v == null || v.trim().isEmpty() || v.length() > 512) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }
        return v.trim();
    }

    /** Числовое поле с проверкой диапазона. */
    public static long requireLong(JSONObject o, String key, long min, long max) throws JSONException, IOException {
        Object v = o.get(key);
        if (!(v instanceof Integer) && !(v instanceof Long)) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }
        long n = ((Number) v).longValue();
        if (n < min || n > max) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }
        return n;
    }

    /** Строковое поле с необязательным значением по умолчанию. */
    public static String optionalString(String key, String defaultValue,
                                        JSONObject o) throws JSONException, IOException {
        if (!o.has(key) || o.isNull(key)) {
            return defaultValue;
        }
        String v = o.getString(key).trim();
        if (v.isEmpty() || v.length() > 512) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}).concat(key));
        }
        return v;
    }

    /**
     * Проверяет ссылку из ответа: не пустая, не длиннее 8192 символов, с ожидаемым префиксом,
     * без '#' и '@', и после разбора имеет ожидаемый хост без пути, запроса и фрагмента.
     */
    public static void validateLink(String body) throws IOException {
        JSONObject data = parseResponse(body);
        try {
            Object o = data.get(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!(o instanceof String)) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            String url = ((String) o).trim();
            if (url.length() == 0 || url.length() > 8192
                    || !url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || url.indexOf('#') >= 0 || url.indexOf('@') >= 0) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            HttpUrl info = HttpUrl.parse(url);
            if (info == null || !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(info.host())
                    || !info.pathSegments().isEmpty()
                    || info.querySize() != 0
                    || info.fragment() != null) {
                throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } catch (JSONException e) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e);
        }
    }

    /** Конфиг приложения из ответа сервера. */
    public static final class AppConfig {
        public final long versionCode;
        public final long buildNumber;
        public final int level;
        public final String name;
        public final String hash;
        public final String signature;
        public final String token;
        public final String checksum;
        public final long maxSize;
        public final String type;
        public final String status;
        public final String title;
        public final String subtitle;
        public final String footer;
        public final String body;
        public final long timestamp;

        public AppConfig(long versionCode, long buildNumber, int level, String name, String hash,
                         String signature, String token, String checksum, long maxSize, String type,
                         String status, String title, String subtitle, String footer, String body,
                         long timestamp) {
            this.versionCode = versionCode;
            this.buildNumber = buildNumber;
            this.level = level;
            this.name = name;
            this.hash = hash;
            this.signature = signature;
            this.token = token;
            this.checksum = checksum;
            this.maxSize = maxSize;
            this.type = type;
            this.status = status;
            this.title = title == null ? "" : title;
            this.subtitle = subtitle == null ? "" : subtitle;
            this.footer = footer == null ? "" : footer;
            this.body = body == null ? "" : body;
            this.timestamp = timestamp;
        }

        public final boolean isActive() {
            return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(status) && maxSize > 0;
        }
        public final long getMaxSize() { return maxSize; }
        public final String getType() { return type; }
        public final String getStatus() { return status; }
        public final long getVersionCode() { return versionCode; }
        public final long getBuildNumber() { return buildNumber; }
    }

    public static final class ConfigBatch {
        public final long version;
        public final List<AppConfig> entries;

        public ConfigBatch(long version, List<AppConfig> entries) {
            this.version = version;
            this.entries = Collections.unmodifiableList(
                    new ArrayList<AppConfig>(entries));
        }

        public static ConfigBatch merge(ArrayList<ConfigBatch> pages) throws IOException {
            if (pages.isEmpty()) return new ConfigBatch(0, Collections.<AppConfig>emptyList());
            LinkedHashMap<String, AppConfig> map = new LinkedHashMap<>();
            long version = 0;
            for (ConfigBatch batch : pages) {
                if (batch == null) continue;
                version = Math.max(version, batch.version);
                for (AppConfig entry : batch.entries) {
                    String key = entry.versionCode + StringDecoder.decode(new byte[]{}, new byte[]{}) + entry.buildNumber;
                    if (!map.containsKey(key)) {
                        if (map.size() >= 1000) {
                            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        }
                        map.put(key, entry);
                    }
                }
            }
            return new ConfigBatch(Math.max(version, map.size()), new ArrayList<AppConfig>(map.values()));
        }
    }

    /** Разбирает одну запись конфига. Бросает IOException при невалидном ответе. */
    public static AppConfig parseConfig(JSONObject data) throws JSONException, IOException {
        long versionCode = requireLong(data, StringDecoder.decode(new byte[]{}, new byte[]{}), 1, Long.MAX_VALUE);
        long buildNumber = requireLong(data, StringDecoder.decode(new byte[]{}, new byte[]{}), 1, Long.MAX_VALUE);
        long level = requireLong(data, StringDecoder.decode(new byte[]{}, new byte[]{}), 1, Integer.MAX_VALUE);
        String hash = requireString(StringDecoder.decode(new byte[]{}, new byte[]{}), data);
        String signature = requireString(StringDecoder.decode(new byte[]{}, new byte[]{}), data);
        String token = requireString(StringDecoder.decode(new byte[]{}, new byte[]{}), data);
        long maxSize = requireLong(data, StringDecoder.decode(new byte[]{}, new byte[]{}), 0, 67_108_864L);
        String type = requireString(StringDecoder.decode(new byte[]{}, new byte[]{}), data);
        if (!idPattern.matcher(type).matches()) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String name = optionalString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), data);
        String checksum = optionalString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), data);
        if (!checksum.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String status = optionalString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), data);
        String title = optionalString(StringDecoder.decode(new byte[]{}, new byte[]{}), "", data);

        String subtitle = optionalString(StringDecoder.decode(new byte[]{}, new byte[]{}), "", data);

        String footer = optionalString(StringDecoder.decode(new byte[]{}, new byte[]{}), "", data);

        String body = optionalString(StringDecoder.decode(new byte[]{}, new byte[]{}), "", data);
        long timestamp = 0;
        if (data.has(StringDecoder.decode(new byte[]{}, new byte[]{})) &&
                !data.isNull(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            timestamp = requireLong(data, StringDecoder.decode(new byte[]{}, new byte[]{}), 0, Long.MAX_VALUE);
        }
        return new AppConfig(versionCode, buildNumber, (int) level, name, hash, signature, token, checksum, maxSize, type, status, title, subtitle, footer, body, timestamp);
    }
}
