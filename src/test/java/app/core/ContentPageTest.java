package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** WebPageActivity's pages and the contact dialog. */
@RunWith(RobolectricTestRunner.class)
public class ContentPageTest {

    /** A fixed page: the legal config load stops in ApiClient's route allow-list, so the error and retry show. */
    @Test
    public void fixedPageLoadsAndKeepsNavigationOnTheApiHost() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                WebPageActivity.createIntentForType(host, WebPageActivity.TYPE_DEFAULT)).setup().get();
        page.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.retryButton.getVisibility());
        assertTrue(page.failed);

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://example.com/terms"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://127.0.0.1:18443/terms"));
        assertFalse(client.shouldOverrideUrlLoading(page.webView, page.hostOrigin + "/app-api/terms"));
    }

    @Test
    public void pageNeedsATypeOrAnArticleId() {
        Activity host = Robolectric.setupActivity(Activity.class);
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                new android.content.Intent(host, WebPageActivity.class)).setup().get();
        assertTrue(page.isFinishing());
    }

    /**
     * The contact dialog's copy button: ActionClickListener3 kind 3 asks for the clipboard under a hidden service
     * name, so nothing reaches the clipboard (the job stops there).
     */
    @Test
    public void contactDialogCopyButton() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ItemListDialog.showItems(activity, new RemoteParser.LabelList(Collections.singletonList(
                new RemoteParser.Label("email", "Email", "support@example.invalid"))));
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Button copy = findButton(content);
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNull(clipboard.getPrimaryClip());
    }

    private static Button findButton(View view) {
        if (view instanceof Button && view.hasOnClickListeners() && view.getTag() != null) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
