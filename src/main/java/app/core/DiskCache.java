package app.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The app's local store of artifact specs (one Properties file per name, read through ArtifactSpec) and, in its
 * index file, the key of the active account.
 */
public final class DiskCache {

    public static final String indexFileName = "index";

    public final File directory;

    public DiskCache(Context context) {
        directory = new File(context.getFilesDir(), "artifacts");
    }

    /** The spec stored under {@code name}, or null when there is none. */
    public ArtifactSpec getEntry(String name) throws IOException {
        File file = new File(directory, name + ".properties");
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        try {
            return ArtifactSpec.fromProperties(properties);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /** The active account's key, or null when none is recorded. */
    public String readActiveKey() throws IOException {
        File file = new File(directory, indexFileName);
        if (!file.isFile()) {
            return null;
        }
        String key = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        return key.isEmpty() ? null : key;
    }
}
