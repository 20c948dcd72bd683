/*
 * Callback contract: onResult takes an untyped result, and getHolder supplies a Container.
 */
package app.core;

public interface ResultCallback<T> {
    void onResult(Object result);

    Container getHolder();
}
