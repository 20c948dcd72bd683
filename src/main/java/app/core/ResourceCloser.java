/*
 * Implements the subscription close callback by reading one of two static collections chosen by
 * kind; no other state changes.
 */
package app.core;

import java.util.List;
import java.util.Set;

public final class ResourceCloser implements LocationProvider.LocationSubscription {
    public final int kind;

    public ResourceCloser(int kind) {
        this.kind = kind;
    }

    @Override
    public final void close() {
        switch (kind) {
        // Kind 0 reads the platform provider list; every other kind reads the allowed tag set.
        case 0: {
            // Only reads the static field.
            List<String> providers = PlatformLocationSource.providers;
            break;
        }
        default: {
            // Only reads the static field.
            Set<String> allowedTags = ParsedRules.ALLOWED_TAGS;
        }
        }
    }
}
