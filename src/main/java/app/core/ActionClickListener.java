package app.core;

import android.view.View;

import java.util.function.Consumer;

/**
 * Kind-switch click listener. Kind 5 (the action button of a sync-entry card, ViewFactory.createItemView) hands its
 * entry to the dialog's consumer; the app calls no other kind.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Consumer<Object> consumer;
    public final int kind;
    public final Object item;

    @SuppressWarnings("unchecked")
    public ActionClickListener(Consumer<?> consumer, int kind, Object item) {
        this.consumer = (Consumer<Object>) consumer;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        consumer.accept(item);
    }
}
