package app.core;

import com.renvivel.android.R;

/** Kind 7: a purchase action (PurchaseActionTask) failed; the screen shows why and nothing was bought. */
public final class JobTask implements Runnable {
    public final MainActivity owner;
    public final Exception error;
    public final int kind;

    public JobTask(MainActivity owner, Exception error, int kind) {
        this.owner = owner;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        owner.showFailure(error, owner.getString(R.string.plan_purchase_failed));
    }
}
