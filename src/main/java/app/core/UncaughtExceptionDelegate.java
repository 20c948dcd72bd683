/*
 * On Android versions before P, forwards a throwable to the thread's uncaught-exception
 * pre-handler, which it finds by reflection on Thread. The lookup runs once: preHandler starts as
 * this object to mean unresolved, then holds the Method found or null. On P and later, or when no
 * usable method or handler exists, it does nothing.
 */
package app.core;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class UncaughtExceptionDelegate extends AbstractElement implements ExceptionHandler {
    /**
     * Volatile so other threads see the cached lookup. A race can only repeat the same lookup and
     * store the same result.
     */
    private volatile Object preHandler;

    public UncaughtExceptionDelegate() {
        super(ExceptionHandler.Factory.INSTANCE);
        this.preHandler = this;
    }

    @Override
    public final void info(Slf4jSimpleLogger context, Throwable throwable) throws IllegalAccessException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        Object cached = this.preHandler;
        Method method = cached != this ? (Method) cached : null;
        if (cached == this) {
            try {
                method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                // Only a public static method is kept, since it is invoked with a null receiver.
                if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                    method = null;
                }
            } catch (Throwable e) {
                // Any lookup failure caches null, so reflection is not retried on later calls.
                method = null;
            }
            this.preHandler = method;
        }
        Object handlerObject = method != null ? method.invoke(null, new Object[0]) : null;
        // A result that is not an UncaughtExceptionHandler, null included, is ignored.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = handlerObject instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) handlerObject : null;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
