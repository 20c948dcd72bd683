package app.core;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("ViewConstructor")
public final class ViewHost extends BaseViewHolder implements ValueListener {
    public ViewHost(View v) {
        super(v);
    }
}
