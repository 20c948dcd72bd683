/*
 * Builds an immutable map from route text to attribute name by pairing each route of a RouteTable
 * with an unused Spec whose kind equals the route's alignment. create first filters the requested
 * specs and then walks the routes in order, so earlier routes receive earlier specs.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AttributeMap {

    public static final class Spec {
        public final String name;
        public final int kind;

        public Spec(int kind, String name) {
            this.name = name;
            this.kind = kind;
        }
    }

    /**
     * Holds an unmodifiable copy in insertion order, so later changes to the source map do not
     * show through.
     */
    public final Map<String, String> entries;

    public AttributeMap(LinkedHashMap<String, String> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public static AttributeMap create(RouteTable fields, List<Spec> requested) {
        if (fields == null || requested == null) throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        // Keep specs with a name, a kind in 0..2 and no earlier spec of the same name.
        List<Spec> validSpecs = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Spec spec : requested) {
            if (spec == null) continue;
            if (spec.name == null || spec.name.isEmpty()) continue;
            if (spec.kind < 0 || spec.kind > 2) continue;
            if (!seen.add(spec.name)) continue;
            validSpecs.add(spec);
        }

        // Each route takes the first spec of its kind whose name is not yet used.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        Set<String> usedKeys = new HashSet<>();
        for (PayloadCodec.TextLabel slot : fields.routes) {
            for (Spec spec : validSpecs) {
                // Example: specs (0,a), (1,b), (0,c) with route alignments 0, 0, 1, 0 give a, c
                // and b to the first three routes and nothing to the last, because each name can
                // be taken only once.
                if (spec.kind == slot.alignment && usedKeys.add(spec.name)) {
                    result.put(slot.text, spec.name);
                    break;
                }
            }
        }

        return new AttributeMap(result);
    }
}
