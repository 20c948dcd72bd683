package app.core;

import java.lang.reflect.Type;

/**
 * Extension point for custom JSON → POJO conversion.
 */
public interface JsonConverter {

    /**
     * Returns {@code true} if this converter handles {@code targetType}.
     */
    boolean canHandle(Class<?> targetType);

    /**
     * Converts {@code source} to an instance of {@code targetType}.
     *
     * @param source    raw JSON value
     * @param targetType requested Java type
     * @return converted object
     */
    Object fromJson(Object source, Type targetType);
}
