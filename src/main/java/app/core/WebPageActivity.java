/*
 * Shows one WebView page, chosen either by a page type or by a positive numeric id, and keeps
 * navigation on the API host origin. Each static intent builder checks its argument and puts one
 * extra. onCreate maps that extra to a page type or an id, builds the layout in code and calls
 * startLoad, which hands a numbered request to a single-thread executor. The lifecycle callbacks,
 * RestrictedWebViewClient and showError share the destroyed, failed, pageLoaded and resumed flags.
 * Analytics are reported only for id pages.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivel.android.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a page of the API host inside a restricted WebView.
 */
public final class WebPageActivity extends Activity {
    public static final String TYPE_DEFAULT = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String TYPE_ALT = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String EXTRA_TYPE = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String EXTRA_ID = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Runs load tasks one at a time. onDestroy shuts it down with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public WebView webView;
    public ProgressBar progressBar;
    public TextView statusView;
    public TextView titleView;
    public Button retryButton;
    public String pageType;
    public String hostOrigin;
    public String lastType;
    public long pageId;
    public boolean destroyed;
    /**
     * Set by onPageFinished and cleared by showError. onResume uses it to choose between two event
     * names.
     */
    public boolean pageLoaded;
    public boolean resumed;
    /**
     * Set by showError and cleared by startLoad. While it is set, onPageFinished does nothing and
     * back press closes the screen.
     */
    public boolean failed;
    /**
     * Bumped by every startLoad and also by onDestroy, so no id handed out before destruction
     * equals the final value.
     */
    public int requestCounter;

    /**
     * Only the two known types pass this check. Any other value, including null, throws.
     */
    public static Intent createIntentForType(Context context, String type) {
        if (!TYPE_DEFAULT.equals(type) && !TYPE_ALT.equals(type)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return new Intent(context, WebPageActivity.class).putExtra(EXTRA_TYPE, type);
    }

    /**
     * Zero is rejected because onCreate treats an id of 0 as "no id given".
     */
    public static Intent createIntentForId(Context context, long id) {
        if (id <= 0) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return new Intent(context, WebPageActivity.class).putExtra(EXTRA_ID, id);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        // A missing or unknown type leaves pageType null, and the page is then selected by id.
        pageType = TYPE_DEFAULT.equals(type)
                ? StringDecoder.decode(new byte[]{}, new byte[]{})
                : TYPE_ALT.equals(type)
                ? StringDecoder.decode(new byte[]{}, new byte[]{})
                : null;
        pageId = getIntent().getLongExtra(EXTRA_ID, 0);
        // With neither a known type nor a positive id there is nothing to show. The activity
        // finishes, and the return keeps it from building views.
        if (pageType == null && pageId <= 0) {
            finish();
            return;
        }
        // Id pages also require setup. If the check returns false, onCreate stops before any view
        // exists.
        if (pageType == null && !SetupPrefs.redirectIfNotSetup(this)) {
            return;
        }
        // Read by isHostAllowed, so it must be set before the first navigation.
        hostOrigin = getString(R.string.host_api_origin);
        lastType = type;
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button closeButton = new Button(this);
        closeButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        closeButton.setTextSize(28);
        closeButton.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setTag(StringDecoder.decode(new byte[]{}, new byte[]{}));
        closeButton.setOnClickListener(new DelegateClickListener(4, this));
        header.addView(closeButton, new LinearLayout.LayoutParams(dpToPx(56), dpToPx(54)));
        titleView = new TextView(this);
        titleView.setText(pageType == null
                ? StringDecoder.decode(new byte[]{}, new byte[]{})
                : pageType);
        titleView.setTextColor(0xFF101828);
        titleView.setTextSize(18);
        // Zero width with weight 1 lets the title take whatever width the close button leaves.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(header);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(3)));
        statusView = new TextView(this);
        statusView.setTextColor(0xFF667085);
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(dpToPx(24), dpToPx(28), dpToPx(24), dpToPx(10));
        content.addView(statusView);
        retryButton = new Button(this);
        retryButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        retryButton.setOnClickListener(new ClickHandler3(6, this));
        content.addView(retryButton);
        webView = new WebView(this);
        webView.setContentDescription(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // JavaScript and DOM storage are turned on only for type pages. Id pages get neither.
        configureWebView(webView, pageType != null);
        webView.setWebViewClient(new RestrictedWebViewClient());
        // Zero height with weight 1 makes the WebView fill the space below the header, progress
        // bar, status text and retry button.
        content.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
        SystemBarUtils.applyEdgeToEdge(this, content);
        // Runs last, because startLoad sets the visibility of the views created above.
        startLoad();
    }

    /**
     * Besides the JavaScript switch, this turns off file and content access, forbids mixed content
     * and refuses third-party cookies.
     */
    private static void configureWebView(WebView target, boolean allowJavaScript) {
        WebSettings settings = target.getSettings();
        settings.setJavaScriptEnabled(allowJavaScript);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setDomStorageEnabled(allowJavaScript);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(target, false);
    }

    /**
     * Static with an explicit activity so the inner client can call it. The toast appears only for
     * a blocked navigation the user started, so redirects and scripts fail silently.
     */
    public static boolean isHostAllowed(WebPageActivity activity, String url, boolean explicitUserNavigation) {
        boolean allowed = CommonUtils.isSameRecord(url, activity.hostOrigin);
        if (!allowed && explicitUserNavigation) {
            Toast.makeText(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), Toast.LENGTH_SHORT).show();
        }
        return allowed;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (pageId > 0) {
            // The event name depends on whether the page already finished loading before this
            // resume.
            String eventName = pageLoaded
                    ? StringDecoder.decode(new byte[]{(byte) 0xfb, (byte) 0xfe, 0x6a, (byte) 0xb3, (byte) 0xcd, 0x0a, (byte) 0x86, 0x26, 0x2c, 0x14, (byte) 0xf2, (byte) 0xb9}, new byte[]{})
                    : StringDecoder.decode(new byte[]{(byte) 0xa2, (byte) 0x83, (byte) 0x8a, (byte) 0xe9, 0x32, (byte) 0xc3, 0x2d, 0x23, (byte) 0xc1, (byte) 0xa9, (byte) 0xec, 0x5e}, new byte[]{});
            Analytics.enterScreen(this, eventName, Long.toString(pageId));
        }
    }

    @Override
    public final void onPause() {
        // Cleared before super.onPause, so the client callbacks stop sending analytics once the
        // activity is paused.
        resumed = false;
        if (pageId > 0) {
            Analytics.onPaused();
        }
        super.onPause();
    }

    @Override
    public final void onBackPressed() {
        // After a failure the WebView is hidden, so back closes the screen instead of stepping
        // through history the user cannot see.
        if (webView != null && !failed && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        // The bump leaves any earlier request id out of date.
        requestCounter++;
        executor.shutdownNow();
        if (webView != null) {
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Resets the failed state and shows only the progress bar until the page reports back.
     */
    public final void startLoad() {
        failed = false;
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        // Pre-increment, so the first request gets id 1 and each retry gets a new id.
        int requestId = ++requestCounter;
        executor.execute(new LoadTask(this, requestId, 0));
    }

    public final void showError(String message) {
        // Callbacks can arrive after onDestroy. Returning here keeps them from touching released
        // views.
        if (destroyed) {
            return;
        }
        failed = true;
        pageLoaded = false;
        if (pageId > 0 && resumed) {
            String eventName = StringDecoder.decode(new byte[]{}, new byte[]{});
            Analytics analytics = Analytics.getInstance(this);
            // Unlike the success event, this one carries an empty value instead of the page id.
            analytics.executeLimited(new TaskRunnable4(analytics, eventName, "", 3));
        }
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        statusView.setText(message);
        statusView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Rounds density times dp. For example, 56 dp at density 2.75 gives 154 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Keeps navigation on the allowed host and shows an error when the main frame fails to load.
     */
    private final class RestrictedWebViewClient extends WebViewClient {
        /**
         * Older overload: it never shows the toast, because there is no way to tell a user gesture
         * here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the load, so only allowed URLs are loaded.
            return !isHostAllowed(WebPageActivity.this, url, false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String target = request.getUrl().toString();
            // Only a top-level navigation that came from a gesture counts as the user's own.
            boolean explicitUserNavigation = request.isForMainFrame() && request.hasGesture();
            return !isHostAllowed(WebPageActivity.this, target, explicitUserNavigation);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!destroyed) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finish event that follows an error must not hide the error state or mark the page
            // as loaded.
            if (destroyed || failed) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            pageLoaded = true;
            if (pageId > 0 && resumed) {
                String eventName = StringDecoder.decode(new byte[]{}, new byte[]{});
                Analytics analytics = Analytics.getInstance(WebPageActivity.this);
                analytics.executeLimited(new TaskRunnable4(analytics, eventName, Long.toString(pageId), 3));
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors from subresources are ignored. Only a failing main document replaces the page
            // with the error view.
            if (request.isForMainFrame()) {
                showError(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (request.isForMainFrame()) {
                showError(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load and shows the error view, with no option to
            // proceed.
            handler.cancel();
            showError(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }
}
