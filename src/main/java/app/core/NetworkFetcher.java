package app.core;

import android.content.Context;

/** What a PagerView builds its pages with: the activity, the item details and the pages' click listener. */
public final class NetworkFetcher {
    public final Context context;
    public final Object handler;
    public final Object listener;

    public NetworkFetcher(Context context, ItemDetails handler, Callbacks.Listener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
    }
}
