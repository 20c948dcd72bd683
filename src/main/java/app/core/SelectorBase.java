package app.core;

import com.google.android.material.datepicker.d3$c2;

import java.util.LinkedHashSet;

public abstract class SelectorBase<S> extends Component {
    public final LinkedHashSet<SelectionListener<S>> listeners = new LinkedHashSet<>();

    public void addListener(d3$c2 listener) {
        listeners.add(listener);
    }
}
