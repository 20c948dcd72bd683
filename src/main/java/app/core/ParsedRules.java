package app.core;

import java.util.Collections;
import java.util.Set;

/** The tags the parsed rules allow; ResourceCloser reads the set (the read makes the class initialise). The app fills it nowhere. */
public final class ParsedRules {
    public static final Set<String> ALLOWED_TAGS = Collections.emptySet();
}
