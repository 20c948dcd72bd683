package app.core;

import android.view.View;

import java.io.IOException;

/**
 * Loads WebPageActivity's page (kind 0, on its executor): an article by its id (article/get: its record carries
 * title, cover and time, no body), else the legal page text from
 * the backend's legal config; then (kind 1, on the UI thread) shows it, or the error, if the request is still the
 * screen's latest.
 */
public final class LoadTask implements Runnable {
    public final WebPageActivity activity;
    public final int requestId;
    public final int kind;
    public final Object result;

    public LoadTask(WebPageActivity activity, int requestId, int kind) {
        this(activity, requestId, kind, null);
    }

    public LoadTask(WebPageActivity activity, int requestId, int kind, Object result) {
        this.activity = activity;
        this.requestId = requestId;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        WebPageActivity activity = this.activity;
        if (kind == 0) {
            Object page;
            try {
                ServiceLocator locator = ServiceLocator.create(activity);
                page = activity.pageId > 0 ? locator.getArticle(activity.pageId).title : locator.getLegalConfig().body;
            } catch (IOException | RuntimeException e) {
                page = e;
            }
            activity.runOnUiThread(new LoadTask(activity, requestId, 1, page));
            return;
        }
        if (activity.destroyed || activity.requestCounter != requestId) {
            return;
        }
        if (result instanceof Exception) {
            activity.showError(String.valueOf(((Exception) result).getMessage()));
            return;
        }
        activity.webView.setVisibility(View.VISIBLE);
        activity.webView.loadDataWithBaseURL(activity.hostOrigin, (String) result, "text/html", "UTF-8", null);
    }
}
