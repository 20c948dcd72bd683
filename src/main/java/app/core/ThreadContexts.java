package app.core;

/**
 * Installs and restores the thread-local elements of a callback's context around a resumed callback (kotlinx
 * ThreadContextKt role). The app's contexts hold no thread-local element, so there is nothing to install.
 */
public final class ThreadContexts {
    public static final Object NO_THREAD_ELEMENTS = new TaskState(3, "NO_THREAD_ELEMENTS");

    private ThreadContexts() {
    }

    public static Object updateThreadContext(Container context, Object countOrElement) {
        return NO_THREAD_ELEMENTS;
    }

    public static void restoreThreadContext(Container context, Object oldState) {
    }
}
