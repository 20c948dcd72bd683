package app.core;

/** Progress of one file copy: bytes copied of the total, reported to a Listener. */
public final class CopyProgress {
    public final Stage stage;
    public final long copied;
    public final long total;

    public CopyProgress(Stage stage, long copied, long total) {
        this.stage = stage;
        this.copied = copied;
        this.total = total;
    }

    public enum Stage {
        CURRENT
    }

    public interface Listener {
        Listener NONE = progress -> {
        };

        void onProgress(CopyProgress progress);
    }
}
