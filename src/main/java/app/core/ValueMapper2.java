/*
 * Abstract mapper whose toString gives the simple class name and an identity hash.
 */
package app.core;

public abstract class ValueMapper2 {
    public abstract Object map(Object value);

    @Override
    public final String toString() {
        return getClass().getSimpleName() + "@" + StringDecoder.identityHash(this);
    }
}
