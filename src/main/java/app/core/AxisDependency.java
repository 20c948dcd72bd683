/*
 * An anchor for a node's size on one axis that stores a value once and then calls attach on each
 * dependent.
 */
package app.core;

public class AxisDependency extends ResolutionAnchor {
    public int resolvedSize;

    public AxisDependency(ResolutionNode node) {
        super(node);
        if (node instanceof HorizontalRun) {
            side = ResolutionAnchor.Side.HORIZONTAL_DIMENSION;
        } else {
            side = ResolutionAnchor.Side.VERTICAL_DIMENSION;
        }
    }

    // Resolves only once, then notifies every dependent.
    @Override
    public final void resolve(int value) {
        if (resolved) {
            return;
        }
        // Set before the loop, so a dependent that calls resolve again returns at once.
        resolved = true;
        this.value = value;
        for (Attachable target : dependents) {
            target.attach(target);
        }
    }
}
