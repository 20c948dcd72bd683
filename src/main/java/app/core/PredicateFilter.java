/*
 * Holds a raw Predicate with start and end int values as an argument shape for the opcode
 * registry, and adds no behaviour.
 */
package app.core;

import java.util.function.Predicate;

public final class PredicateFilter implements OpcodeRegistry.ArgumentShape {

    public final Predicate predicate;
    public final int start;
    public final int end;

    public PredicateFilter(Predicate predicate, int start, int end) {
        this.predicate = predicate;
        this.start = start;
        this.end = end;
    }
}
