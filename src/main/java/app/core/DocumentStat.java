package app.core;

/** Size, modification time and st_mode of a document. */
public final class DocumentStat {
    public final long size;
    public final long mtime;
    public final int mode;

    public DocumentStat(long size, long mtime, int mode) {
        this.size = size;
        this.mtime = mtime;
        this.mode = mode;
    }
}
