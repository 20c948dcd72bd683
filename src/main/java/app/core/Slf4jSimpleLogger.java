package app.core;

/** The context an uncaught coroutine exception is reported in (kotlin.coroutines.CoroutineContext). */
public interface Slf4jSimpleLogger extends Container {
}
