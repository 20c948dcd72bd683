package app.core;

import android.util.SparseArray;
import android.view.View;

public final class ViewStateHolder {
    public final LookupCache<View, ViewValues> viewStates = new LookupCache<>();
    public final SparseArray<View> viewsById = new SparseArray<>();
    public final SparseCache<View> pendingViews = new SparseCache<>();
    public final LookupCache<String, View> viewsByName = new LookupCache<>();
}
