package app.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine's key-value cache, handed to the native engine (NativeLib.h), which encrypts what it keeps here.
 * Entries the app puts (BackgroundTask2) stay in {@code store}; entries by key and suffix (FetchTask,
 * PersistCallable) are files under the root directory, one per key and suffix, replaced atomically.
 */
public final class EncryptedCache {
    public static final String rootEntryName = "root";

    public final Map<String, String> store = new ConcurrentHashMap<>();
    public final Backend backend;

    public EncryptedCache(File root) {
        this.backend = new Backend(root);
    }

    /** One cache call: the entry's key and suffix, and the JSON value to put. */
    public static final class Request {
        public final String key;
        public final String suffix;
        public final String valueJson;

        public Request(String key, String suffix, String valueJson) {
            this.key = key;
            this.suffix = suffix;
            this.valueJson = valueJson;
        }
    }

    /** Counts the tasks of the cache's worker pool (thread names). */
    public static final class TaskRunner {
        public final AtomicInteger taskCounter = new AtomicInteger();
    }

    public static final class Backend {
        public final File root;

        public Backend(File root) {
            this.root = root;
        }

        public Path entry(String key, String suffix) throws IOException {
            String name = key + suffix;
            if (name.isEmpty() || name.indexOf('/') >= 0 || name.equals(".") || name.equals("..")) {
                throw new IOException(name);
            }
            return root.toPath().resolve(name);
        }

        /** The entry's value, or null if there is none. */
        public String read(String key, String suffix) throws IOException {
            Path path = entry(key, suffix);
            return Files.isRegularFile(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : null;
        }

        public void put(String key, String suffix, String value) throws IOException {
            Path path = entry(key, suffix);
            Files.createDirectories(root.toPath());
            Path temp = Files.createTempFile(root.toPath(), rootEntryName, ".tmp");
            try {
                Files.write(temp, value.getBytes(StandardCharsets.UTF_8));
                Files.move(temp, path, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                Files.deleteIfExists(temp);
            }
        }
    }
}
