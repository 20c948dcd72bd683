/*
 * Holds four lookups of Views for transitions, all empty when created: TransitionValues keyed by
 * View, and Views keyed by int id, long key and name.
 */
package app.core;

import android.util.SparseArray;
import android.view.View;

public final class ViewStateHolder {
    public final androidx.collection.ArrayMap<View, androidx.transition.TransitionValues> viewStates = new androidx.collection.ArrayMap<>();
    public final SparseArray<View> viewsById = new SparseArray<>();
    public final androidx.collection.LongSparseArray<View> pendingViews = new androidx.collection.LongSparseArray<>();
    public final androidx.collection.ArrayMap<String, View> viewsByName = new androidx.collection.ArrayMap<>();
}
