package app.core;

import java.util.function.Predicate;

// Predicate kind-switch. Kind 0: a queued AddressMatcher.ServiceRequest whose key is the lost service's key.
public final class LostServiceMatcher implements Predicate {
    public final int kind;
    public final String key;

    public LostServiceMatcher(int kind, String key) {
        this.kind = kind;
        this.key = key;
    }

    @Override
    public final boolean test(Object o) {
        return ((AddressMatcher.ServiceRequest) o).key.equals(key);
    }
}
