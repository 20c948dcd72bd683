/*
 * Names a primary file and a backup file inside one decoded subdirectory of a base directory,
 * pairs them with the default read policy, and exposes them as a BatteryProbe.FileSource.
 */
package app.core;

import java.io.File;

public final class BackupFiles implements BatteryProbe.FileSource {
    public final File primaryFile;
    public final File backupFile;
    public final FileIo.FileReader policy;

    public BackupFiles(final File baseDir) {
    final FileIo.FileReader defaultPolicy = FileIo.DEFAULT;
    // Only File paths are built here; no directory or file is created or checked.
    final File directory = new File(baseDir, StringDecoder.decode(
            new byte[]{},
            new byte[]{}));
    this.primaryFile = new File(directory, StringDecoder.decode(
            new byte[]{},
            new byte[]{})
    );
    this.backupFile = new File(directory, StringDecoder.decode(
            new byte[]{},
            new byte[]{}));
    this.policy = defaultPolicy;
    }
}
