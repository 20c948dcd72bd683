/*
 * A mutable base for one download's state, kept in public fields that callers set directly. Two
 * items count as equal when their keys are equal, whatever their other fields hold.
 */
package app.core;

import java.util.List;
import net.lingala.zip4j.model.AESExtraDataRecord;
import net.lingala.zip4j.model.ExtraDataRecord;
import net.lingala.zip4j.model.Zip64ExtendedInfo;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public abstract class DownloadItem extends AbstractCounter {
    public int state;
    public byte[] data;
    public int progress;
    public long createdAt;
    public int errorCode;
    public int attempts;
    public String key;
    public boolean finished;
    public boolean cancelled;
    public Zip64ExtendedInfo listener;
    public AESExtraDataRecord config;
    public boolean paused;
    public List<ExtraDataRecord> children;
    public long totalBytes;
    public long startedAt = 0;
    public long endedAt = 0;
    public EncryptionMethod priority;

    public DownloadItem() {
        this.totalBytes = 0;
        // The priority field starts as EncryptionMethod.NONE, so it is never null right after
        // construction.
        this.priority = EncryptionMethod.NONE;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DownloadItem)) {
            return false;
        }
        DownloadItem item = (DownloadItem) obj;
        // This throws if this item's key is null; a null key on the other item just gives false.
        return this.key.equals(item.key);
    }
}
