/*
 * A single shared mapping function that returns its input cast to Dispatcher2, or null for any
 * other type.
 */
package app.core;

public final class EntryAdapter extends kotlin.jvm.internal.Lambda implements Mapper2 {

    /**
     * Arity 1 matches the one-argument map.
     */
    public static final EntryAdapter INSTANCE = new EntryAdapter(1);

    @Override
    public final Object map(Object source) {
        Dispatcher2 unwrapped;
        unwrapped = source instanceof Dispatcher2 ?(Dispatcher2) source : null;
        return unwrapped;
    }

    public EntryAdapter(int arity) {
        super(arity);
    }
}
