/*
 * Immutable record of eight download values; the constructor throws a NullPointerException for a
 * null name, sha, url or path before the object is built.
 */
package app.core;

public final class DownloadInfo {
    public final int version;
    public final String name;
    public final String sha;
    public final String extra;
    public final String url;
    public final String path;
    public final long size;
    public final long timestamp;
    public DownloadInfo(int version, String name, String sha, String extra, String url, String path, long size, long timestamp) {
        this.version = version;
        if (name == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.name = name;
        if (sha == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.sha = sha;
        // extra is the only String that is not checked, so it may be null; the checks run in
        // parameter order, so the first null among them decides which check throws.
        this.extra = extra;
        if (url == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.url = url;
        if (path == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.path = path;
        this.size = size;
        this.timestamp = timestamp;
    }
}
