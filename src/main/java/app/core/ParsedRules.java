package app.core;

import java.util.Collections;
import java.util.Set;

/** The tags parsed rules may carry; no rule source in the project names any, so the set is empty. */
public final class ParsedRules {
    public static final Set<String> ALLOWED_TAGS = Collections.emptySet();
}
