/*
 * Immutable record of a file's title, path, MIME type, author, URL and timestamp.
 */
package app.core;

import java.util.Objects;

public final class FileRecord {
    public final String title, path, mimeType, author, url;
    public final long timestamp;

    public FileRecord(long timestamp, String title, String path, String mimeType, String author, String url) {
        // The decoded value is not used; title may be null.
        StringDecoder.decode(new byte[]{}, new byte[]{});
        this.title = title;
        // path, mimeType, author and url are checked in this order; the first null among them
        // throws NullPointerException, and no record is made.
        this.path = Objects.requireNonNull(path, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.mimeType = Objects.requireNonNull(mimeType, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.author = Objects.requireNonNull(author, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.url = Objects.requireNonNull(url, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.timestamp = timestamp;
    }
}
