/*
 * Abstract ViewBase subclass that gives its subclasses a shared inflater, an index and a count.
 */
package app.core;

import android.view.LayoutInflater;

public abstract class BaseInflaterView extends ViewBase {
    public LayoutInflater mInflater;
    public int mIndex;
    public int mCount;
}
