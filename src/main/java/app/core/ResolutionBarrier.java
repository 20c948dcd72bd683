/*
 * Places a barrier widget at the outermost edge of the widgets it references. applyConstraints
 * links the barrier's anchor to one edge anchor of each referenced widget and to the barrier's own
 * run. resolve then takes the smallest or largest resolved edge and adds the margin.
 * applyResolvedValue copies the result into x or y. applyConstraints must run before resolve,
 * because resolve reads only the targets that applyConstraints recorded.
 */
package app.core;

import java.util.ArrayList;

public final class ResolutionBarrier extends ResolutionStep {
    public ResolutionBarrier(LayoutWidget widget) {
        super(widget);
    }

    @Override
    public final void applyConstraints() {
        AnchorNode main = this.anchor;
        if (!(this.widget instanceof LayoutBarrier)) {
            return;
        }

        // Any barrier is marked delegated, but only types 0 to 3 add links below.
        main.delegated = true;
        LayoutBarrier barrier = (LayoutBarrier) this.widget;
        final int type = barrier.type;
        boolean includeGone = barrier.includeGone;

        // Types 0 to 3 choose left, right, top or bottom, and with that the start or end of each
        // referenced widget's horizontal or vertical run.
        switch (type) {
            case 0:
                main.side = AnchorNode.Side.LEFT;
                for (int i = 0; i < barrier.widgetCount; i++) {
                    LayoutWidget c = barrier.widgets[i];
                    // A referenced widget whose visibility is 8 is linked only when includeGone is
                    // set.
                    if (includeGone || c.visibility != 8) {
                        AnchorNode resolutionAnchor = c.horizontalRun.start;
                        // The link is stored on both anchors, and the child anchor lands in the
                        // barrier's targets, which resolve scans.
                        resolutionAnchor.dependencies.add(main);
                        main.targets.add(resolutionAnchor);
                    }
                }
                // The barrier's own run start and end are linked in the opposite direction from
                // the child links, through addDependency.
                addDependency(this.widget.horizontalRun.start);
                addDependency(this.widget.horizontalRun.end);
                break;
            case 1:
                main.side = AnchorNode.Side.RIGHT;
                for (int i = 0; i < barrier.widgetCount; i++) {
                    LayoutWidget c = barrier.widgets[i];
                    if (includeGone || c.visibility != 8) {
                        AnchorNode resolutionAnchor = c.horizontalRun.end;
                        resolutionAnchor.dependencies.add(main);
                        main.targets.add(resolutionAnchor);
                    }
                }
                addDependency(this.widget.horizontalRun.start);
                addDependency(this.widget.horizontalRun.end);
                break;
            case 2:
                main.side = AnchorNode.Side.TOP;
                for (int i = 0; i < barrier.widgetCount; i++) {
                    LayoutWidget c = barrier.widgets[i];
                    if (includeGone || c.visibility != 8) {
                        AnchorNode resolutionAnchor = c.verticalRun.start;
                        resolutionAnchor.dependencies.add(main);
                        main.targets.add(resolutionAnchor);
                    }
                }
                addDependency(this.widget.verticalRun.start);
                addDependency(this.widget.verticalRun.end);
                break;
            case 3:
                main.side = AnchorNode.Side.BOTTOM;
                for (int i = 0; i < barrier.widgetCount; i++) {
                    LayoutWidget c = barrier.widgets[i];
                    if (includeGone || c.visibility != 8) {
                        AnchorNode resolutionAnchor = c.verticalRun.end;
                        resolutionAnchor.dependencies.add(main);
                        main.targets.add(resolutionAnchor);
                    }
                }
                addDependency(this.widget.verticalRun.start);
                addDependency(this.widget.verticalRun.end);
                break;
        }
    }

    @Override
    public final void applyResolvedValue() {
        AnchorNode main = this.anchor;
        if (this.widget instanceof LayoutBarrier) {
            final int type = ((LayoutBarrier) this.widget).type;
            // Types 0 and 1 are horizontal sides, so the value is an x coordinate; every other
            // type writes y.
            if (type == 0 || type == 1) {
                this.widget.x = main.value;
            } else {
                this.widget.y = main.value;
            }
        }
    }

    @Override
    public final void reset() {
        this.group = null;
        this.anchor.clear();
    }

    @Override
    public final boolean isDependent() {
        return false;
    }

    /**
     * Puts the given anchor into the barrier anchor's dependencies and the barrier anchor into
     * that anchor's targets.
     */
    public final void addDependency(AnchorNode dependency) {
        final AnchorNode main = this.anchor;
        main.dependencies.add(dependency);
        dependency.targets.add(main);
    }

    @Override
    public final void resolve(Attachable dependency) {
        // The widget must be a LayoutBarrier here, or the cast throws ClassCastException.
        LayoutBarrier barrier = (LayoutBarrier) this.widget;
        final int type = barrier.type;
        final AnchorNode main = this.anchor;
        // -1 means no minimum has been seen yet, and the maximum starts at 0, so it never drops
        // below 0.
        int selectedSistance = -1;
        int greaterSistance = 0;
        // Smallest and largest resolved value among the referenced anchors.
        for (AnchorNode a : (ArrayList<AnchorNode>) main.targets) {
            int amount = a.value;
            if (selectedSistance == -1 || amount < selectedSistance) {
                selectedSistance = amount;
            }
            if (greaterSistance < amount) {
                greaterSistance = amount;
            }
        }
        // Left and top use the smallest edge, right and bottom the largest: targets at 10, 40 and
        // 25 with margin 5 give 15 for type 0 and 45 for type 1. With no targets, types 0 and 2
        // give margin - 1.
        if (type == 0 || type == 2) {
            main.resolve(selectedSistance + barrier.margin);
        } else {
            main.resolve(greaterSistance + barrier.margin);
        }
    }
}
