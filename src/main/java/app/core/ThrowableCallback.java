/*
 * Abstract Mapper2 from Throwable to EmptyText whose subclasses also receive errors through
 * onError.
 */
package app.core;

public abstract class ThrowableCallback extends ViewUtils implements Mapper2<Throwable, EmptyText> {
    public abstract void onError(Throwable t);
}
