package app.core;

/** Resolves host names on the active network (BackgroundTask2 kind 0); its hooks hold the app context. */
public final class DnsResolver2 {
    public final Object hooks;

    public DnsResolver2(AppContextHolder hooks) {
        this.hooks = hooks;
    }
}
