package app.core;

import com.renvivel.android.R;

/**
 * Kind 2: a purchase action's result on the UI thread (PurchaseActionTask). Hands the result to the caller's policy, says on
 * screen that a created order is not paid (only the backend's answer could change that), and writes the account's
 * journal out in the background (ActionRunnable2 kind 15).
 */
public final class TaskItem implements Runnable {
    public final MainActivity owner;
    public final CacheController controller;
    public final CacheController.Result result;
    public final ViewState.Policy policy;
    public final String action;
    public final int kind;

    public TaskItem(MainActivity owner, CacheController controller, CacheController.Result result, ViewState.Policy policy,
                    String action, int kind) {
        this.owner = owner;
        this.controller = controller;
        this.result = result;
        this.policy = policy;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void run() {
        owner.busy = false;
        if (policy != null) {
            policy.onResult(action, result);
        }
        if (result.order != null) {
            owner.setStatus(owner.getString(R.string.plan_order_unpaid), false, true);
        }
        owner.runInBackground(new ActionRunnable2(15, controller));
    }
}
