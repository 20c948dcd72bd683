package app.core;

public final class CacheLoadTask implements Runnable {
    public final MainActivity activity;
    public final long accountId;
    public final String accountName;
    public final long itemId;
    public final boolean revalidate;
    public final long requestToken;

    public CacheLoadTask(MainActivity activity, long accountId, String accountName, long itemId, boolean revalidate, long requestToken) {
        this.activity = activity;
        this.accountId = accountId;
        this.accountName = accountName;
        this.itemId = itemId;
        this.revalidate = revalidate;
        this.requestToken = requestToken;
    }

    @Override
    public final void run() {
        long itemId = this.itemId;
        long requestToken = this.requestToken;
        String tag = MainActivity.TAG;
        MainActivity mainActivity = this.activity;
        long accountId = this.accountId;
        String accountName = this.accountName;
        if (mainActivity.matchesAccount(accountId, accountName)) {
            try {
                ApiClient2 accountItems = ApiClient2.create(mainActivity);
                FeedParser.Item byId = accountItems.getById(itemId);
                if (this.revalidate && byId != null && byId.rank == 0) {
                    if (!mainActivity.matchesAccount(accountId, accountName)) {
                        return;
                    }
                    PurchaseClient.create(mainActivity).validate(itemId);
                    byId = accountItems.getById(itemId);
                }
                mainActivity.postErrorToUi(accountId, accountName, null, new StateUpdateTask(mainActivity, requestToken, this.revalidate, itemId, byId));
            } catch (Exception e) {
                mainActivity.postErrorToUi(accountId, accountName, e, new ErrorCallback(2, requestToken, itemId, mainActivity, e));
            }
        }
    }
}
