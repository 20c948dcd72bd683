package app.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/** Digest of a local config (ConfigLoader compares it with the header's signature line). */
public final class FileStore {
    private FileStore() {
    }

    /** The app's digest (FileUtils) over the required, then optional key=value lines, then the signed part. */
    public static String computeDigest(KeyedText text) {
        MessageDigest digest = FileUtils.newDigest();
        for (Map<String, String> block : new Map[]{text.required, text.optional}) {
            for (Map.Entry<String, String> entry : block.entrySet()) {
                digest.update((entry.getKey() + '=' + entry.getValue() + '\n').getBytes(StandardCharsets.UTF_8));
            }
        }
        if (text.source != null) {
            digest.update(text.source.json.toString().getBytes(StandardCharsets.UTF_8));
        }
        return FileUtils.formatBytes(digest.digest());
    }
}
