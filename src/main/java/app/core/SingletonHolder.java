/*
 * Provides one shared SingletonHolder, created once at class initialization.
 */
package app.core;

public final class SingletonHolder extends BaseHolder {
    public static final SingletonHolder INSTANCE = new SingletonHolder();
}
