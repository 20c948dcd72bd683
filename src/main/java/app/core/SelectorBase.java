/*
 * Abstract fragment base that collects selection-change listeners for values of type S. The
 * LinkedHashSet keeps them in insertion order and stores a repeated listener only once.
 */
package app.core;

import com.google.android.material.datepicker.OnSelectionChangedListener;

import java.util.LinkedHashSet;

public abstract class SelectorBase<S> extends androidx.fragment.app.Fragment {
    public final LinkedHashSet<OnSelectionChangedListener<S>> listeners = new LinkedHashSet<>();

    public void addListener(OnSelectionChangedListener<S> listener) {
        listeners.add(listener);
    }
}
