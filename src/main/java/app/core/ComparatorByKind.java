/*
 * Orders objects in one of three ways, picked by the kind given at construction. The caller must
 * pass values of the type that kind expects, or the casts throw ClassCastException.
 */
package app.core;

import java.util.Comparator;

public final class ComparatorByKind implements Comparator<Object> {
    public final int kind;

    public ComparatorByKind(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.kind) {
            case 0:
                ExpiringToken2 leftToken = (ExpiringToken2) left;
                ExpiringToken2 rightToken = (ExpiringToken2) right;
                // Kind 0 orders tokens by their token fields only.
                return leftToken.token.compareTo(rightToken.token);
            case 1:
                return ((String) left).compareTo((String) right);
            default:
                String[] leftPair = (String[]) left;
                String[] rightPair = (String[]) right;
                int compareTo = leftPair[0].compareTo(rightPair[0]);
                // Other kinds order pairs by the first element and then the second, so ["a","z"]
                // comes before ["b","a"], and ["a","b"] before ["a","c"].
                return compareTo == 0 ? leftPair[1].compareTo(rightPair[1]) : compareTo;
        }
    }
}
