package app.core;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies of the content and update-check routes (ServiceLocator): the backend envelope
 * {"code":0,"data":{...}} and the records read from it.
 */
public final class RemoteParser {

    /**
     * An update offer: whether one is offered, whether it is forced (visible), its versionName (title), the APK's URL
     * (color), SHA-256 (icon) and size (expires). Also named FeedModel.BookItem/Config, Models.Config and
     * DownloadConfig.AppInfoFetchCallback in the files.
     */
    public static final class Config {
        public final boolean enabled;
        public final boolean visible;
        public final String title;
        public final String color;
        public final String icon;
        public final Long expires;

        public Config(boolean enabled, String color, String icon, Long expires) {
            this(enabled, false, null, color, icon, expires);
        }

        public Config(boolean enabled, boolean visible, String title, String color, String icon, Long expires) {
            this.enabled = enabled;
            this.visible = visible;
            this.title = title;
            this.color = color;
            this.icon = icon;
            this.expires = expires;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /** The offer as stored by ActivityGuard with the last check. */
        public String toJson() {
            try {
                return new JSONObject().put("enabled", enabled).put("visible", visible).put("title", title)
                        .put("color", color).put("icon", icon).put("expires", expires).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The main state's theme colour slot (ConfigRecord.config); nothing reads its parts yet. */
    public static final class ThemeColor {
    }

    /** The main state's text style slot (ConfigRecord.session); nothing reads its parts yet. */
    public static final class TextStyle {
    }

    /** One contact entry: its key, label and value. */
    public static final class Label {
        public final String key, label, value;

        public Label(String key, String label, String value) {
            this.key = key;
            this.label = label;
            this.value = value;
        }
    }

    public static final class LabelList {
        public final List<Label> items;

        public LabelList(List<Label> items) {
            this.items = items;
        }
    }

    /** A product in a list. */
    public static final class Item {
        public final long id;
        public final String name, picture;
        public final Long price;

        public Item(long id, String name, String picture, Long price) {
            this.id = id;
            this.name = name;
            this.picture = picture;
            this.price = price;
        }
    }

    public static final class ItemList {
        public final List<Item> items;
        public final long total;

        public ItemList(List<Item> items, long total) {
            this.items = items;
            this.total = total;
        }
    }

    /** An article: id, title, cover picture and publication time. */
    public static final class Summary {
        public final long id;
        public final String title, cover, publicTime;

        public Summary(long id, String title, String cover, String publicTime) {
            this.id = id;
            this.title = title;
            this.cover = cover;
            this.publicTime = publicTime;
        }
    }

    public static final class SummaryList {
        public final List<Summary> items;
        public final long total;

        public SummaryList(List<Summary> items, long total) {
            this.items = items;
            this.total = total;
        }
    }

    /** A detail record: id, title, two texts and three optional numbers. */
    public static final class ItemInfo {
        public final Long id;
        public final String title, text, extra;
        public final Long first, second, third;

        public ItemInfo(Long id, String title, String text, String extra, Long first, Long second, Long third) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.extra = extra;
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    private RemoteParser() {
    }

    /** Checks the envelope (code 0) and returns it. */
    public static JSONObject parseResponse(String body) throws IOException {
        return FeedParser.parseResponse(body);
    }

    /** The update-check reply: data {"update":bool,"url":..,"sha256":..,"size":..}. */
    public static Config parseConfig(String body) throws IOException {
        JSONObject data = ResponseParser.extractData(body);
        if (!data.optBoolean("update", false)) {
            return new Config(false, null, null, null);
        }
        return new Config(true, getShortString("url", data), getShortString("sha256", data), getOptionalLong("size", data));
    }

    /** A required non-blank string of at most 2048 characters. */
    public static String getShortString(String key, JSONObject object) throws IOException {
        String value = getOptionalString(key, object);
        if (value == null || value.trim().isEmpty()) {
            throw new IOException("missing " + key);
        }
        return value;
    }

    public static String getNullableString(String key, JSONObject object) throws IOException {
        return getOptionalString(key, object);
    }

    public static String getOptionalString(String key, JSONObject object) throws IOException {
        Object value = object.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (!(value instanceof String) || ((String) value).length() > 2048) {
            throw new IOException("bad " + key);
        }
        return (String) value;
    }

    public static Long getOptionalLong(String key, JSONObject object) throws IOException {
        Object value = object.opt(key);
        return value == null || value == JSONObject.NULL ? null : FeedParser.toBoundedLong(value, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /** The list total of a page. */
    public static long getNonNegativeLong(JSONObject data) throws IOException {
        return FeedParser.toBoundedLong(data.opt("total"), 0L, Long.MAX_VALUE);
    }
}
