package app.core;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Hosts the app's signed uploads may go to: the API hosts read by HostConfig. */
public final class HostPolicy {
    public static final Set<String> allowedHosts = ConcurrentHashMap.newKeySet();

    private HostPolicy() {
    }

    public static boolean isAllowed(String host) {
        return host != null && allowedHosts.contains(host);
    }
}
