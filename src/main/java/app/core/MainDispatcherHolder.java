package app.core;

public final class MainDispatcherHolder {
    public static final Marker MAIN;

    static {
        Marker result;
        int i = ProcessorCount.processorCount;
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
        }
        if (property != null ? !Boolean.parseBoolean(property) : true) {
            result = Scheduler.INSTANCE;
        } else {
            TaskDispatcher defaultDispatcher = DispatcherRegistry.DEFAULT;
            UiDispatcher coroutineDispatcher = UiDispatcherLoader.mainDispatcher;
            result = coroutineDispatcher instanceof Marker ? (Marker) coroutineDispatcher : Scheduler.INSTANCE;
        }
        MAIN = result;
    }
}
