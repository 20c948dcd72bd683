package app.core;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * Walks a file tree from its start: each directory comes before its contents (TOP_DOWN), children in
 * name order, down to maxDepth levels below the start. Directories the filter refuses are given but
 * not entered (null enters all). Symbolic links are not followed into.
 */
public final class FileWalker implements Iterable<File> {
    public final File start;
    public final TraversalOrder order;
    public final Predicate<File> enter;
    public final int maxDepth;

    public FileWalker(File start, TraversalOrder order, Predicate<File> enter, int maxDepth) {
        this.start = start;
        this.order = order;
        this.enter = enter;
        this.maxDepth = maxDepth;
    }

    @Override
    public Iterator<File> iterator() {
        ArrayDeque<Object[]> stack = new ArrayDeque<>();
        if (start.exists()) {
            stack.push(new Object[]{start, 0});
        }
        return new Iterator<File>() {
            @Override
            public boolean hasNext() {
                return !stack.isEmpty();
            }

            @Override
            public File next() {
                if (stack.isEmpty()) {
                    throw new NoSuchElementException();
                }
                Object[] top = stack.pop();
                File file = (File) top[0];
                int depth = (Integer) top[1];
                if (depth < maxDepth && file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath())
                        && (enter == null || enter.test(file))) {
                    File[] children = file.listFiles();
                    if (children != null) {
                        Arrays.sort(children);
                        for (int i = children.length - 1; i >= 0; i--) {
                            stack.push(new Object[]{children[i], depth + 1});
                        }
                    }
                }
                return file;
            }
        };
    }
}
