/*
 * Holder giving a Request to code that expects a CacheLoader.Owner.
 */
package app.core;

public final class ResultWrapper implements CacheLoader.Owner {
    public final Request value;

    public ResultWrapper(Request value) {
        this.value = value;
    }
}
