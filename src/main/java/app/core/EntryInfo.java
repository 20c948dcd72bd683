package app.core;

/** One document of a tree listing: its relative path, MIME type, size, mtime and whether it is a directory. */
public final class EntryInfo {
    public final String key;
    public final String mime;
    public final long size;
    public final long mtime;
    public final boolean directory;

    public EntryInfo(String key, String mime, long size, long mtime, boolean directory) {
        this.key = key;
        this.mime = mime;
        this.size = size;
        this.mtime = mtime;
        this.directory = directory;
    }
}
