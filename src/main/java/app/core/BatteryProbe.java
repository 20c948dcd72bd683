package app.core;

/** Holder of the FileSource role: a primary/backup pair of files with their read policy (BackupFiles). */
public final class BatteryProbe {
    private BatteryProbe() {
    }

    public interface FileSource {
    }
}
