package app.core;

/** Platform implementations singleton of the stdlib copies (kotlin.internal.PlatformImplementations): no extra behaviour. */
public class SingletonImpl {
}
