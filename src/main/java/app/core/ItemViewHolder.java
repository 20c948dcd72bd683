/*
 * A RecyclerView view holder for the given item view, tagged through the Tagged interface, with no
 * behavior of its own.
 */
package app.core;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint({"ViewConstructor"})
public final class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements Tagged {
    public ItemViewHolder(View view) {
        super(view);
    }
}
