/*
 * RecyclerView view holder for a given item view that is also a ValueListener.
 */
package app.core;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("ViewConstructor")
public final class ViewHost extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements ValueListener {
    public ViewHost(View v) {
        super(v);
    }
}
