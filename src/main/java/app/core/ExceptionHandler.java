/*
 * Declares a callback that gets a container and a throwable, plus a singleton Factory that serves
 * as this handler's container key.
 */
package app.core;

import java.lang.reflect.InvocationTargetException;

public interface ExceptionHandler extends Container.KeyedElement {
    void handle(Container service, Throwable throwable) throws IllegalAccessException, InvocationTargetException;

    final class Factory implements Container.Key<ExceptionHandler> {
        public static final Factory INSTANCE = new Factory();
    }
}
