package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.renvivel.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.stub.server.StubServer;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Retrofit;

/**
 * Plans and purchases: the plan cards' feature summary, the purchase requests of PurchaseClient at the billing stand-in
 * (stubs/server, always unpaid), the request checks of ApiUtils and WeChat Pay's answer activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private PurchaseClient purchases(StubServer.Handle server) {
        ApiService api = new Retrofit.Builder().baseUrl(HttpUrl.get(server.origin())).client(new OkHttpClient()).build()
                .create(ApiService.class);
        return new PurchaseClient(api, new ResultWrapper(Request.fromContext(context)));
    }

    /** A plan's cards: its features (each once) then its add-ons; the summary names the first few and counts the rest. */
    @Test
    public void planCardsComeFromFeaturesAndAddOns() {
        List<CardItem> cards = CardHelper.buildItems(Arrays.asList("vm", "vm", " ", "camera"),
                Collections.singletonList(new Link("cloud", "Cloud storage")));
        assertEquals(3, cards.size());
        assertEquals(CardItem.Group.INCLUDED, cards.get(1).group);
        assertEquals(CardItem.Group.ADDON, cards.get(2).group);
        assertEquals("vm, camera +1", CardHelper.summarize(Arrays.asList("vm", "camera"),
                Collections.singletonList(new Link("cloud", null)), 2));
        assertNull(CardHelper.summarize(null, null, 3));
    }

    /**
     * Buy's create request (and pay's) stop before anything is sent: the request body's media type is a hidden
     * string, so nothing is bought; the app's own client already stops at its route allow-list (hidden prefixes).
     */
    @Test
    public void createAndPayStopBeforeSendingSoThePlanStaysUnpaid() throws IOException {
        try (StubServer.Handle server = StubServer.start(0)) {
            PurchaseClient client = purchases(server);
            assertThrows(IllegalArgumentException.class, () -> client.fetch(new PageRequest("", "Monthly plan", "{}", "", 1800)));
            assertThrows(IllegalArgumentException.class, () -> client.updateItem(5, "", ""));
            assertTrue(server.requests().isEmpty());
        }
        assertThrows(IllegalArgumentException.class, () -> PurchaseClient.create(context));
    }

    /** Cancelling or closing an order the billing stand-in does not hold is refused. */
    @Test
    public void cancelAndDeleteOfAnUnknownOrderAreRefused() throws IOException {
        try (StubServer.Handle server = StubServer.start(0)) {
            PurchaseClient client = purchases(server);
            assertEquals(404, assertThrows(ApiUtils.ValidationException.class, () -> client.validate(5)).code);
            assertEquals(404, assertThrows(ApiUtils.ValidationException.class, () -> client.getItem(5)).code);
            assertEquals("[PUT /app-api/trade/order/cancel?id=5 -> 200, DELETE /app-api/vm/purchases/5 -> 200]",
                    server.requests().toString());
        }
    }

    /**
     * The purchase controller (PurchaseActionTask's actions): its create stops before sending like PurchaseClient's (hidden media
     * type), so the billing stand-in never sees the purchase and it stays unpaid; pay needs the order's payment channel
     * from the journal, which stops at its hidden digest name; closing an order the stand-in does not hold is refused;
     * writing the journal out (ActionRunnable2 kind 15) stops at its hidden file name.
     */
    @Test
    public void purchaseControllerNeverEndsInAPaidPurchase() throws IOException {
        CacheResult.Info account = new CacheResult.Info("https://127.0.0.1:18443", "1", "accounts/a");
        try (StubServer.Handle server = StubServer.start(0)) {
            CacheController controller = new CacheController(account, purchases(server), new JsonCacheStore(context));
            assertThrows(IllegalArgumentException.class,
                    () -> controller.fetch(new PageRequest("", "Monthly plan", "{}", "", 1800)));
            assertTrue(server.requests().isEmpty());
            assertThrows(AssertionError.class, () -> controller.readPart(5, ""));
            assertThrows(AssertionError.class, controller::getOrFetch);
            assertEquals(404, assertThrows(ApiUtils.ValidationException.class, () -> controller.getEntry(5)).code);
            assertEquals("[DELETE /app-api/vm/purchases/5 -> 200]", server.requests().toString());
            assertThrows(IOException.class, controller::flush);
        }
    }

    /**
     * A purchase action on the main screen (PurchaseActionTask -> MainActivity.createManager): the account's purchase client
     * stops at its hidden header names, so JobTask shows the failure and no result reaches the caller.
     */
    @Test
    public void purchaseActionOnTheMainScreenFailsAndSaysSo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        List<CacheController.Result> results = new ArrayList<>();
        new PurchaseActionTask(main, main.requestId, new CacheResult.Info("accounts/a"), "", 1800, "",
                (action, result) -> results.add(result)).run();
        ShadowLooper.idleMainLooper();
        assertTrue(results.isEmpty());
        assertTrue(main.hasError);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase not completed: "));
    }

    /**
     * The item list by pages (PagedLoadTask) and the refresh of one item with its unpaid-order re-check
     * (CacheLoadTask) both stop where the ticket client is built (hidden header names): the list keeps what it had and
     * shows the error (ResultTask kind 4), the item is shown without data and with the error (ErrorCallback kind 2).
     */
    @Test
    public void itemListAndItemRefreshStopAtTheClientAndSayWhy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        main.deadline = 7;
        new PagedLoadTask(main, main.requestId, main.eventBus.key, 1, null, 3, 7, true).run();
        ShadowLooper.idleMainLooper();
        assertTrue(main.prefs.ended);
        assertTrue(main.prefs.errorMessage.startsWith("IllegalArgumentException"));
        assertTrue(main.hasError);
        new CacheLoadTask(main, main.requestId, main.eventBus.key, 5, true, 7).run();
        ShadowLooper.idleMainLooper();
        assertNull(main.prefs.currentItem);
        assertEquals(5, main.prefs.bufferedPosition);
        assertEquals(main.prefs.errorMessage, main.prefs.title);
    }

    /** The plan section's product list stops at hidden strings on the way to the backend: the picker stays empty. */
    @Test
    public void mainScreenPlanListStopsAtHiddenStrings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        main.loadPlans();
        main.executor.shutdown();
        assertTrue(main.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertTrue(main.plans.isEmpty());
    }

    /** Bad purchase requests are refused before anything is sent. */
    @Test
    public void purchaseRequestValidationRefusesBadInput() {
        // Keys are checked against a hidden pattern: a real key (a UUID) never passes.
        assertThrows(ApiUtils.ValidationException.class, () -> ApiUtils.serializeRequest(
                new PageRequest("0b8c6f1e-7d55-4f0e-9d55-8a1c2e3f4a5b", "Monthly plan", "{}", "", 1800)));
        assertThrows(ApiUtils.ValidationException.class, () -> ApiUtils.serializeRequest(new PageRequest("", " ", "{}", "", 1800)));
        assertThrows(ApiUtils.ValidationException.class, () -> ApiUtils.serializeRequest(new PageRequest("", "Plan", "[]", "", 1800)));
        assertThrows(ApiUtils.ValidationException.class, () -> ApiUtils.serializeRequest(new PageRequest("", "Plan", "{\"a\":1}", "", 1800)));
        assertThrows(ApiUtils.ValidationException.class, () -> ApiUtils.serializeRequest(new PageRequest("", "Plan", "{}", "", 0)));
        assertThrows(ApiUtils.ValidationException.class, () -> ApiUtils.serializeRequest(
                new PageRequest("", "Plan", "{}", "", 1_000_000_001L)));
        assertThrows(ApiUtils.ValidationException.class, () -> ApiUtils.toPositiveString(0));
        assertThrows(ApiUtils.ValidationException.class, () -> ApiUtils.toEnvelope("pay"));
    }

    /** WeChat Pay through the real SDK: no WeChat app here, so no pay answer ever comes and nothing is paid. */
    @Test
    public void weChatPayCannotCompleteWithoutTheWeChatApp() {
        assertFalse(WXAPIFactory.createWXAPI(context, context.getString(com.renvivel.android.R.string.wechat_app_id), true)
                .isWXAppInstalled());
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).create().get();
        assertTrue(answer.isFinishing());
        assertNull(WxBaseActivity.lastPayCode);
    }

    /**
     * The per-account journal of payment requests: an account's bucket is named by a digest whose algorithm name is
     * a hidden string, so every read and write of the journal stops there (nothing is journaled).
     */
    @Test
    public void paymentJournalPerAccountStopsAtItsHiddenDigestName() {
        JsonCacheStore journal = new JsonCacheStore(context);
        CacheResult.Info account = new CacheResult.Info("https://127.0.0.1:18443", "1", "accounts/a");
        assertThrows(AssertionError.class, () -> journal.listItems(account));
        assertThrows(AssertionError.class, () -> journal.putItem(1, "order", account));
        assertThrows(IllegalArgumentException.class, () -> JsonCacheStore.hashKey(null));
        assertThrows(IllegalArgumentException.class, () -> new JsonCacheStore(null));
    }

    /** The journal's records refuse bad values before anything is written. */
    @Test
    public void journalRecordsRefuseBadValues() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> JsonCacheStore.checkLabel(" "));
        assertThrows(IllegalArgumentException.class, () -> JsonCacheStore.checkLabel(new String(new char[257]).replace('\0', 'a')));
        JsonCacheStore.checkLabel("Monthly plan");
        assertThrows(IllegalArgumentException.class, () -> JsonCacheStore.checkKey("order-1"));
        assertThrows(IllegalArgumentException.class, () -> new JsonCacheStore.Item(0, "order-1", null, null));
        assertThrows(IllegalArgumentException.class, () -> ApiCodec.validateVersion("not a key!"));
        ApiCodec.validateVersion("0b8c6f1e-7d55");
        JSONObject row = new JSONObject("{\"n\":\"1\",\"z\":0,\"k\":5}");
        assertThrows(IOException.class, () -> JsonCacheStore.readLong("n", row, true));
        assertThrows(IOException.class, () -> JsonCacheStore.readLong("z", row, false));
        assertEquals(0, JsonCacheStore.readLong("z", row, true));
        assertThrows(IOException.class, () -> JsonCacheStore.readString("k", row));
        assertEquals("{\"a\":[true,\"x\"],\"b\":1}", CanonicalJson.canonicalize("{\"b\":1, \"a\":[true,\"x\"]}"));
        assertThrows(IllegalArgumentException.class, () -> CanonicalJson.canonicalize("{} x"));
        ApiCodec.PaymentRequest request = new ApiCodec.PaymentRequest("order-1", "wechat", null);
        assertEquals("wechat", ApiCodec.fromJson(new JSONObject(ApiCodec.toJson(request))).mode);
    }
}
