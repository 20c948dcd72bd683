package app.core;

/** A request to import one installed package into the library cache. */
public final class LoadRequest {
    public final PackageDescriptor pkg;

    public LoadRequest(PackageDescriptor pkg) {
        this.pkg = pkg;
    }
}
