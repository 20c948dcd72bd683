package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.renvivel.android.R;

import java.util.UUID;

/**
 * Kind 1: a plan's Buy button. Creates the purchase at the backend (PurchaseClient, POST app-api/vm/purchases) off the
 * UI thread under a fresh Idempotency-Key, for the plan's name and price. Whatever the backend answers, the plan stays
 * unpurchased here (paying is the payment channels' and the backend's word, never this class's): the screen says so
 * and the picker's listener gets the order or the error.
 */
public final class TaskClickListener implements View.OnClickListener {
    public final PlanPickerView.PlanItem item;
    public final Context context;
    public final Callbacks.Listener listener;
    public final int kind;

    public TaskClickListener(PlanPickerView.PlanItem item, Context context, Callbacks.Listener listener, int kind) {
        this.item = item;
        this.context = context;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        view.setEnabled(false);
        PageRequest request = new PageRequest(UUID.randomUUID().toString(), item.name, "{}", "",
                item.priceCents == null ? 0L : item.priceCents);
        Handler ui = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            SessionInfo order = null;
            Exception error = null;
            try {
                order = PurchaseClient.create(context).fetch(request);
            } catch (Exception e) {
                error = e;
            }
            SessionInfo answer = order;
            Exception failure = error;
            ui.post(() -> finish(view, answer, failure));
        }, "purchase").start();
    }

    public final void finish(View view, SessionInfo order, Exception error) {
        view.setEnabled(item.enabled);
        Toast.makeText(context, context.getString(R.string.plan_purchase_unpaid, item.name), Toast.LENGTH_LONG).show();
        if (listener != null) {
            listener.onPurchaseResult(item, order, error);
        }
    }
}
