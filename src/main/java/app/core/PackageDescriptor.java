package app.core;

/** A package the selection form offers (FormScreen's chips): its package name and shown title. */
public final class PackageDescriptor {
    public final String name;
    public final String title;

    public PackageDescriptor(String name, String title) {
        this.name = name;
        this.title = title;
    }
}
