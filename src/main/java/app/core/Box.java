package app.core;

import java.io.Serializable;

/**
 * Serializable wrapper around a single value; {@link #toString()} shows the value.
 */
public final class Box<T> implements Serializable {

    public final T value;

    public Box(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
