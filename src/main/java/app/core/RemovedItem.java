/*
 * Wraps a removed RecyclerView view holder; toString prints it inside "Removed[...]".
 */
package app.core;

public final class RemovedItem {
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder removedItem;

    public RemovedItem(androidx.recyclerview.widget.RecyclerView.ViewHolder vh) {
        this.removedItem = vh;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.removedItem + "]";
    }
}
