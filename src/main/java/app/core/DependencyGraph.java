/*
 * Keeps a list of dependencies for each node and orders nodes by a recursive depth-first visit, so
 * that every node is added after everything it depends on.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashSet;

public final class DependencyGraph<T> {

    /**
     * A pool that keeps at most 10 spare lists.
     */
    public final androidx.core.util.Pools.SimplePool<ArrayList<T>> arrayPool = new androidx.core.util.Pools.SimplePool<>(10);

    /**
     * For each node, the nodes it depends on; a node with no entry has no dependencies.
     */
    public final androidx.collection.SimpleArrayMap<T, ArrayList<T>> dependencies = new androidx.collection.SimpleArrayMap<>();

    public final ArrayList<T> sorted = new ArrayList<>();

    public final HashSet<T> visiting = new HashSet<>();

    /* Depth-first visit: adds the node after all of its dependencies, fails on a cycle. */
    public final void visit(T node, ArrayList<T> result, HashSet<T> inProgress) {
        // A node already in the result is skipped, so a shared dependency is added only once.
        if (result.contains(node)) {
            return;
        }
        // For example, if A depends on B and B depends on A, visit(A) marks A, then visits B,
        // reaches A again and throws.
        if (inProgress.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        inProgress.add(node);
        ArrayList<T> deps = this.dependencies.getOrDefault(node, null);
        if (deps != null) {
            for (int i = 0; i < deps.size(); i++) {
                visit(deps.get(i), result, inProgress);
            }
        }
        // Only nodes on the current path stay in progress, so a node reached again by another
        // branch is not treated as a cycle.
        inProgress.remove(node);
        result.add(node);
    }
}
