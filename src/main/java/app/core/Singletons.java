/*
 * Holds one shared SingletonImpl, created when this class first initializes.
 */
package app.core;

public final class Singletons {
    public static final SingletonImpl INSTANCE = new SingletonImpl();
}
