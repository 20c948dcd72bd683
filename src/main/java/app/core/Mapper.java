package app.core;

/** Holder of the predicate type used by the kind-switch filters. */
public final class Mapper {

    public interface Predicate<T, R> {
        R test(T value);
    }
}
