/*
 * Wraps one AlwaysActiveNode as an Incomplete result that always reports itself invalid and
 * returns the node as its status.
 */
package app.core;

public final class SimpleResult implements Incomplete {
    public final AlwaysActiveNode value;

    public SimpleResult(AlwaysActiveNode value) {
        this.value = value;
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    @Override
    public final AlwaysActiveNode getStatus() {
        return value;
    }
}
