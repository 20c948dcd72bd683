package app.core;

/** A file transfer's controller: the progress of its current copy (HostBridge as CopyProgress.Listener). */
public final class TransferController {
    public CopyProgress progress;

    public synchronized void setProgress(CopyProgress progress) {
        this.progress = progress;
    }
}
