package app.core;

import java.io.File;
import java.util.List;

/** Files to stage into the version library as one version: the base file and named split files. */
public final class CommitRequest {

    /** One named split file. */
    public static final class Entry {
        public final File file;
        public final String name;

        public Entry(File file, String name) {
            this.file = file;
            this.name = name;
        }
    }

    public final String name;
    public final long ttlMillis;
    public final File directory;
    public final List<Entry> items;

    public CommitRequest(String name, long ttlMillis, File directory, List<Entry> items) {
        this.name = name;
        this.ttlMillis = ttlMillis;
        this.directory = directory;
        this.items = items;
    }
}
