package app.core;

import java.util.ArrayList;
import java.util.List;

/** Collects an Iterable into a list. */
public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    public static <T> List<T> toList(Iterable<T> items) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }
}
