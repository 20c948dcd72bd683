/*
 * Predicate whose test depends on kind. Kinds 0 and 1 compare a field of the tested object by
 * reference with expected. Any other kind is true when the tested string differs from the location
 * of expected.
 */
package app.core;

import android.view.View;

import java.util.function.Predicate;

public final class TargetPredicate implements Predicate {
    public final int kind;
    public final Object expected;

    public TargetPredicate(int kind, Object expected) {
        this.kind = kind;
        this.expected = expected;
    }

    @Override
    public final boolean test(Object o) {
        switch (kind) {
            case 0:
                return ((ReportScreen.Row) o).card == (View) expected;
            case 1:
                return ((AddressMatcher.ResolveRequest) o).owner == (AddressMatcher) expected;
            default:
                String s = (String) o;
                return !((ArtifactSpec) expected).location.equals(s);
        }
    }
}
