package app.core;

import java.util.Collection;

public final class ListUtils {
    private ListUtils() {
    }

    /** The collection itself, or {@code fallback} when it is null. */
    public static <T extends Collection<?>> T orDefault(T collection, T fallback) {
        return collection != null ? collection : fallback;
    }
}
