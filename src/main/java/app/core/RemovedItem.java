package app.core;

public final class RemovedItem {
    public final ItemHolder removedItem;

    public RemovedItem(ItemHolder vh) {
        this.removedItem = vh;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.removedItem + "]";
    }
}
