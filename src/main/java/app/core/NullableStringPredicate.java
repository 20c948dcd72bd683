/*
 * Accepts null and any String, rejecting every other object.
 */
package app.core;

public final class NullableStringPredicate implements Mapper.Predicate<Object, Boolean> {
    @Override
    public Boolean test(Object o) {
        return o instanceof String || o == null;
    }
}
