package app.core;

/** A storage settings page (FormClickListener2 mode 1 shows its owner's description). */
public final class StoragePage {
    public final PageEntry owner;

    public StoragePage(PageEntry owner) {
        this.owner = owner;
    }
}
