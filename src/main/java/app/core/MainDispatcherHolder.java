/*
 * Chooses once, when the class initializes, which Delay implementation MAIN holds. If the system
 * property kotlinx.coroutines.main.delay is absent, unreadable or not "true", DefaultExecutor is
 * used. Otherwise the loaded main dispatcher is used when it implements Delay, falling back to
 * DefaultExecutor when it does not.
 */
package app.core;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class MainDispatcherHolder {
    public static final Delay MAIN;

    static {
        Delay result;
        int i = ProcessorCount.processorCount;
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
        }
        if (property != null ? !Boolean.parseBoolean(property) : true) {
            result = DefaultExecutor.INSTANCE;
        } else {
            CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
            MainCoroutineDispatcher coroutineDispatcher = MainDispatcherLoader.mainDispatcher;
            result = coroutineDispatcher instanceof Delay ? (Delay) coroutineDispatcher : DefaultExecutor.INSTANCE;
        }
        MAIN = result;
    }
}
