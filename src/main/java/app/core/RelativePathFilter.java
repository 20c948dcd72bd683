package app.core;

import java.io.File;
import java.util.function.Predicate;

/** Accepts files that have a path of their own below the root: not the root, nothing outside it. */
public final class RelativePathFilter implements Predicate<File> {
    public final File root;

    public RelativePathFilter(File root) {
        this.root = root;
    }

    @Override
    public boolean test(File file) {
        String relative = PathUtils.relativize(file, root);
        return !relative.isEmpty() && !relative.startsWith("..");
    }
}
