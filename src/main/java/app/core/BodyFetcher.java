package app.core;

import java.io.File;
import java.util.function.Predicate;

/** Tells the folders below a root (the root itself excluded) from the rest of a walk. */
public final class BodyFetcher implements Predicate<File> {
    public final File root;

    public BodyFetcher(File root) {
        this.root = root;
    }

    @Override
    public boolean test(File file) {
        return file.isDirectory() && !file.equals(root);
    }
}
