package app.core;

import java.lang.reflect.InvocationTargetException;

/** Base of the context elements that handle uncaught exceptions (kotlin.coroutines.AbstractCoroutineContextElement). */
public abstract class AbstractElement implements Container.KeyedElement {

    public final Container.Key<?> key;

    public AbstractElement(Container.Key<?> key) {
        this.key = key;
    }

    public abstract void info(Slf4jSimpleLogger context, Throwable throwable) throws IllegalAccessException, InvocationTargetException;

    public void handle(Container context, Throwable throwable) throws IllegalAccessException, InvocationTargetException {
        info(context instanceof Slf4jSimpleLogger ? (Slf4jSimpleLogger) context : null, throwable);
    }
}
