package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's object-to-JSON mapper (the SDK is not served). It has no type
 * converters: maps, collections and plain values go through as they are; anything else is refused
 * by the caller as an unsupported class.
 */
public final class ObjectWrapper {
    public static final ArrayList<Object> converters = new ArrayList<>();

    private ObjectWrapper() {
    }

    public static Object toJsonValue(Object value) {
        return value;
    }

    /** Whether values of the class are written as a single JSON value (strings, numbers, booleans, chars). */
    public static boolean b1(Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class;
    }
}
