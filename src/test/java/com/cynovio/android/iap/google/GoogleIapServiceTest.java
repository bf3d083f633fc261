/*
 * Runs GoogleIapService end to end under Robolectric. setUp registers products in PlayStore,
 * points the service's API URL at a local IapServer and builds a service whose listener collects
 * purchase results. Each test then checks what reaches the listener or the per-call callbacks,
 * which purchase tokens remain in the store, and which events and purchases the server recorded.
 * Results arrive asynchronously, so every check polls with await, which also runs the main looper.
 * tearDown disposes the service, stops the server and clears the URL override, so tests do not
 * share state.
 */
package com.cynovio.android.iap.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapConfig;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapServices;
import com.cynovio.android.iap.IapStatus;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.ProductDetails;
import com.cynovio.android.iap.PurchaseFlowParams;
import com.cynovio.android.iap.PurchasesQuery;
import com.cynovio.android.iap.SubscriptionStatus;
import com.cynovio.android.iap.google.legacy.LegacyPurchaseDatabase;
import com.cynovio.android.iap.mobill.ApiUrlOverride;
import com.cynovio.android.logger.api.LoggerUrlOverride;
import com.cynovio.server.IapServer;
import com.cynovio.server.LogCollectorServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each job of the Google store service, through GoogleIapService against the IAP server and Play
 * Billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleIapServiceTest {
    /**
     * Filled by the service listener and read by the test thread. CopyOnWriteArrayList lets both
     * sides touch the list without extra locking.
     */
    private final List<IapResult> updates = new CopyOnWriteArrayList<>();
    /**
     * Per-call answers of mixed types (IapResult, lists of products or purchases), so each test
     * casts what it reads.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private IapServer server;
    private Application app;
    private Activity activity;
    private IapService service;

    @Before
    public void setUp() throws Exception {
        PlayStore.reset();
        // Prices are in micros: 1200000000 micros is 1200, which the consumable purchase test
        // reads back as the purchase price.
        PlayStore.addProduct(sku("gem_100", "inapp", 1200000000L));
        PlayStore.addProduct(sku("vip_monthly", "subs", 9900000000L));
        // Port 0 takes a free port. The service's API URL is redirected to this server until
        // tearDown clears the override.
        server = new IapServer(0).start();
        ApiUrlOverride.setOverrideUrl(server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener adds each delivered batch, so updates.size() counts results, not listener
        // calls.
        service = new GoogleIapService.GoogleIapServiceBuilder(app)
                .setAppKey("iap-app-key")
                .setListener(updates::addAll)
                .build();
    }

    @After
    public void tearDown() {
        service.dispose();
        server.stop();
        ApiUrlOverride.setOverrideUrl((URL) null);
    }

    /**
     * The display price is the micros divided by one million with integer division; for example,
     * 9900000000 becomes "₩9900".
     */
    public static String sku(String id, String type, long micros) throws Exception {
        return new JSONObject().put("productId", id).put("type", type).put("price", "₩" + micros / 1000000)
                .put("price_amount_micros", micros).put("price_currency_code", "KRW")
                .put("title", id).put("description", id + " description").toString();
    }

    /**
     * Builds an unacknowledged purchase, which the service still has to process. The order id is
     * the token with "GPA." in front.
     */
    public static String ownedPurchase(String id, String type, String token) throws Exception {
        return new JSONObject().put("orderId", "GPA." + token).put("productId", id).put("type", type)
                .put("purchaseState", 0).put("purchaseToken", token).put("acknowledged", false).toString();
    }

    /**
     * Polls up to 3000 times, 10 ms apart (about 30 s plus looper time), idling the main looper
     * each round so posted callbacks run. The final assert makes a timeout fail with "timed out".
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Clears answers first, so the setup result is the only entry. Removing it leaves the list
     * empty for the test's own calls.
     */
    private IapResult setUpService() throws Exception {
        answers.clear();
        service.startSetup(answers::add);
        await(() -> answers.size() == 1);
        IapResult result = (IapResult) answers.remove(0);
        return result;
    }

    /**
     * The developer payload is derived from the product id, and the consumable test checks that it
     * comes back on the purchase result.
     */
    private void launch(String productId) {
        service.launchPurchaseFlow(activity, PurchaseFlowParams.builder().setProductId(productId)
                .setDeveloperPayload("payload-" + productId).build());
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (JSONObject event : server.getEvents()) {
            // Reduces each server event to "status:reason", for example "RESERVED:success", so
            // tests can compare ordered lists of strings.
            events.add(event.optString("status") + ":" + event.optString("reason"));
        }
        return events;
    }

    private List<String> storeTokens() {
        List<String> tokens = new ArrayList<>();
        for (Purchase purchase : PlayStore.getPurchases()) {
            tokens.add(purchase.getPurchaseToken());
        }
        return tokens;
    }

    @Test
    public void purchaseStepsAreLoggedThroughTheCynovioLogger() throws Exception {
        // Uses a separate log collector. The previous logger override is restored in finally, so
        // later tests are unaffected even if an assert fails.
        LogCollectorServer collector = new LogCollectorServer(0).start();
        URL previous = LoggerUrlOverride.getOverrideUrl();
        LoggerUrlOverride.setOverrideUrl(collector.getBaseUrl());
        try {
            service.dispose();
            // Rebuilt through IapServices with its own app key, which the collected log must
            // report as projectName.
            service = IapServices.newService(IapConfig.builder(app)
                    .setAppKey("iap-log-app-key")
                    .setListener(updates::addAll)
                    .build());
            setUpService();
            service.setUserId("user1");

            // No flow is armed with payNextFlow, so the purchase ends canceled and the log records
            // USER_CANCELED at ERROR level.
            launch("gem_100");

            await(() -> updates.size() == 1);
            JSONObject log = collector.awaitLog("event", "UPDATE_PURCHASES", 30000);
            assertNotNull(log);
            assertEquals("ERROR", log.getString("logLevel"));
            assertEquals("iap-log-app-key", log.getString("projectName"));
            assertEquals("user1", log.getString("userId"));
            assertEquals(String.valueOf(BillingResponseCode.USER_CANCELED), log.getString("resultCode"));
        } finally {
            LoggerUrlOverride.setOverrideUrl(previous);
            collector.stop();
        }
    }

    @Test
    public void setupConnectsToTheStoreAndAFailedSetupAnswersItsError() throws Exception {
        assertTrue(setUpService().isSuccess());

        // Setup runs again after dispose, this time with the store failing, and the store's
        // response code passes through to the result unchanged.
        service.dispose();
        PlayStore.setSetupResponseCode(BillingResponseCode.BILLING_UNAVAILABLE);
        assertEquals(BillingResponseCode.BILLING_UNAVAILABLE, setUpService().getCode());
    }

    @Test
    public void settingTheUserReprocessesUnfinishedAndLegacyPurchases() throws Exception {
        PlayStore.addPurchase(ownedPurchase("gem_100", "inapp", "t-inapp"));
        PlayStore.addPurchase(ownedPurchase("vip_monthly", "subs", "t-subs"));
        // A legacy record whose developerPayload carries the product type and the user. It is
        // signed with PlayStore.sign and written straight into the legacy database.
        String legacy = new JSONObject(ownedPurchase("vip_monthly", "subs", "t-legacy"))
                .put("developerPayload", "{\"productType\":\"AUTO_RENEWABLE\",\"userId\":\"user1\"}").toString();
        ContentValues row = new ContentValues();
        row.put("purchase_data", legacy);
        row.put("signature", PlayStore.sign(legacy));
        LegacyPurchaseDatabase database = new LegacyPurchaseDatabase(app);
        database.getWritableDatabase().insert("purchases", null, row);
        database.close();
        setUpService();

        service.setUserId("user1");

        // Three purchases in all: the two in the store plus the legacy record, and every one is
        // sent for user1.
        await(() -> server.getPurchases().size() == 3);
        // The consumable was consumed in the store; the subscription stays, acknowledged.
        await(() -> storeTokens().equals(List.of("t-subs")));
        assertTrue(PlayStore.getPurchases().get(0).isAcknowledged());
        for (JSONObject purchase : server.getPurchases()) {
            assertEquals("user1", purchase.getString("userId"));
        }
        // A legacy record that went through is removed; it is not verified again at the next login.
        assertTrue(new LegacyPurchaseDatabase(app).getPurchases().isEmpty());
    }

    @Test
    public void productDetailsMergeTheServerListWithTheStorePrices() throws Exception {
        setUpService();

        // The callback packs its three arguments into one list, so the exchange is stored as a
        // single answer.
        service.queryProductDetails(activity, (result, products, invalid) -> answers.add(List.of(result, products, invalid)));

        await(() -> answers.size() == 1);
        List<?> answer = (List<?>) answers.get(0);
        assertTrue(((IapResult) answer.get(0)).isSuccess());
        List<String> valid = new ArrayList<>();
        for (Object product : (List<?>) answer.get(1)) {
            valid.add(((ProductDetails) product).getProductId() + "=" + ((ProductDetails) product).getPriceAmountMicros());
        }
        // Prices and order come from the store, while the server's product list decides which
        // products exist.
        assertEquals(List.of("gem_100=1200000000", "vip_monthly=9900000000"), valid);
        // gem_pass is on the server but not in the store; the stopped old_pack is not listed at all.
        List<?> invalid = (List<?>) answer.get(2);
        assertEquals(1, invalid.size());
        assertEquals("gem_pass", ((Product) invalid.get(0)).getProductId());
    }

    @Test
    public void anUnreachableServerAnswersANetworkError() throws Exception {
        setUpService();
        // The server is stopped after setup, so setup succeeds but the product query cannot reach
        // the server and answers code 1001.
        server.stop();

        service.queryProductDetails(activity, (result, products, invalid) -> answers.add(result));

        await(() -> answers.size() == 1);
        IapResult result = (IapResult) answers.get(0);
        assertEquals(1001, result.getCode());
        assertEquals("Network error.", result.getMessage());
    }

    @Test
    public void aPaidConsumableIsReservedVerifiedMarkedAndConsumed() throws Exception {
        setUpService();
        service.setUserId("user1");
        // Arms the next flow to pay with this order id and token. Without it, a flow ends
        // canceled, as in aFlowTheUserLeavesAnswersCanceled.
        PlayStore.payNextFlow("GPA.100", "tok-100");

        launch("gem_100");

        await(() -> updates.size() == 1);
        IapResult result = updates.get(0);
        assertTrue(result.toString(), result.isSuccess());
        IapPurchaseResult purchase = result.getPurchaseResult();
        assertEquals("gem_100", purchase.getProductId());
        assertEquals("user1", purchase.getUserId());
        assertEquals(1200f, purchase.getPrice(), 0f);
        assertEquals("payload-gem_100", purchase.getDeveloperPayload());
        assertEquals("VERIFY_COMPLETED", server.getPurchases().get(0).getString("status"));
        await(() -> storeTokens().isEmpty());
        // The full ordered event trail for a consumable ends with CONSUMED. Compare the
        // subscription test, where the server status stays VERIFIED and the token remains in the
        // store.
        assertEquals(List.of("RESERVED:success", "PURCHASING:success", "PURCHASED:success", "ACKNOWLEDGED:success",
                "VERIFIED:success", "STATUS_CHANGED:success", "CONSUMED:success"), events());
    }

    @Test
    public void aFlowTheUserLeavesAnswersCanceled() throws Exception {
        setUpService();
        service.setUserId("user1");

        launch("gem_100");

        await(() -> updates.size() == 1);
        // A canceled flow still reaches the server as a PURCHASED:canceled event, but no purchase
        // is recorded there.
        assertEquals(BillingResponseCode.USER_CANCELED, updates.get(0).getCode());
        assertTrue(events().contains("PURCHASED:canceled"));
        assertTrue(server.getPurchases().isEmpty());
    }

    @Test
    public void activatedPurchasesIncludeStoreSubscriptionsTheServerDidNotKnow() throws Exception {
        PlayStore.addPurchase(ownedPurchase("vip_monthly", "subs", "t-subs"));
        setUpService();
        service.setUserId("user1");

        // Queries with setAllStores(true). The subscription exists only in the store, and it is
        // listed once setUserId has processed it.
        service.queryActivatedPurchases(activity, PurchasesQuery.builder().setAllStores(true).build(),
                (result, purchases) -> answers.add(purchases));

        await(() -> answers.size() == 1);
        List<?> purchases = (List<?>) answers.get(0);
        assertEquals(1, purchases.size());
        assertEquals("vip_monthly", ((IapPurchaseResult) purchases.get(0)).getProductId());
    }

    @Test
    public void consumablePurchasesAreListedAfterTheStoreOnesAreProcessed() throws Exception {
        setUpService();
        // Added after setup, so it is the setUserId call that processes this purchase. The listed
        // result carries the store code "GG".
        PlayStore.addPurchase(ownedPurchase("gem_100", "inapp", "t-inapp"));
        service.setUserId("user1");

        service.queryConsumablePurchases(activity, PurchasesQuery.builder().build(),
                (result, purchases) -> answers.add(purchases));

        await(() -> answers.size() == 1);
        List<?> purchases = (List<?>) answers.get(0);
        assertEquals(1, purchases.size());
        assertEquals("gem_100", ((IapPurchaseResult) purchases.get(0)).getProductId());
        assertEquals("GG", ((IapPurchaseResult) purchases.get(0)).getStoreCode());
    }

    @Test
    public void subscriptionStatusComesFromTheUsersSubscriptions() throws Exception {
        setUpService();
        service.setUserId("user1");
        PlayStore.payNextFlow("GPA.200", "tok-200");
        launch("vip_monthly");
        // Waits for the purchase result before querying, so the server already holds the
        // subscription.
        await(() -> updates.size() == 1);

        service.querySubscriptionsStatus(activity, true, (result, statuses) -> answers.add(statuses));

        await(() -> answers.size() == 1);
        List<?> statuses = (List<?>) answers.get(0);
        assertEquals(1, statuses.size());
        SubscriptionStatus status = (SubscriptionStatus) statuses.get(0);
        assertEquals("vip_monthly", status.getProductId());
        assertEquals(0, status.getStatusCode());
        assertEquals("PURCHASED", status.getStatusDescription());
        // A subscription is acknowledged but neither marked nor consumed.
        assertEquals(List.of("tok-200"), storeTokens());
        assertEquals("VERIFIED", server.getPurchases().get(0).getString("status"));
    }

    @Test
    public void onlyLatestLeavesExpiredSubscriptionsOut() throws Exception {
        // Sixty days in milliseconds: 60 × 24 × 60 × 60 × 1000 = 5184000000. The 60L keeps the
        // product in long, since it exceeds the int range.
        long twoMonthsAgo = System.currentTimeMillis() - 60L * 24 * 60 * 60 * 1000;
        PlayStore.addPurchase(new JSONObject(ownedPurchase("vip_monthly", "subs", "t-old"))
                .put("purchaseTime", twoMonthsAgo).toString());
        setUpService();
        service.setUserId("user1");
        await(() -> server.getPurchases().size() == 1);

        // With true, only the latest subscriptions are kept and the expired one is omitted. With
        // false, it is listed with status code 13. The assertions take answers in call order.
        service.querySubscriptionsStatus(activity, true, (result, statuses) -> answers.add(statuses));
        service.querySubscriptionsStatus(activity, false, (result, statuses) -> answers.add(statuses));

        await(() -> answers.size() == 2);
        assertTrue(((List<?>) answers.get(0)).isEmpty());
        SubscriptionStatus expired = (SubscriptionStatus) ((List<?>) answers.get(1)).get(0);
        assertEquals(13, expired.getStatusCode());
    }

    @Test
    public void afterDisposeCallsAnswerNotReadyAndNoPurchaseResultArrives() throws Exception {
        setUpService();
        service.setUserId("user1");
        // After dispose, the launch yields no listener update and the query answers
        // SERVICE_NOT_READY.
        service.dispose();

        launch("gem_100");
        service.queryProductDetails(activity, (result, products, invalid) -> answers.add(result));

        await(() -> answers.size() == 1);
        assertEquals(IapStatus.SERVICE_NOT_READY.getCode(), ((IapResult) answers.get(0)).getCode());
        assertTrue(updates.isEmpty());
    }

    @Test
    public void verifyError106ConsumesAConsumableAnywayButNotASubscription() throws Exception {
        setUpService();
        service.setUserId("user1");
        // failNext makes the next call to that server path fail with 106. The consumable is
        // consumed anyway, while the subscription's token stays in the store.
        server.failNext("verify/purchase", 106);
        PlayStore.payNextFlow("GPA.300", "tok-300");
        launch("gem_100");
        await(() -> updates.size() == 1);
        assertEquals(106, updates.get(0).getCode());
        await(() -> storeTokens().isEmpty());

        server.failNext("verify/purchase", 106);
        PlayStore.payNextFlow("GPA.301", "tok-301");
        launch("vip_monthly");
        await(() -> updates.size() == 2);
        assertEquals(106, updates.get(1).getCode());
        assertEquals(List.of("tok-301"), storeTokens());
    }

    @Test
    public void statusError104StillCountsAsSuccessAndConsumes() throws Exception {
        setUpService();
        service.setUserId("user1");
        // The status call fails with 104, which the server logs as STATUS_CHANGED:fail, yet the
        // purchase succeeds and is consumed.
        server.failNext("payments/status", 104);
        PlayStore.payNextFlow("GPA.400", "tok-400");

        launch("gem_100");

        await(() -> updates.size() == 1);
        assertTrue(updates.get(0).isSuccess());
        await(() -> storeTokens().isEmpty());
        assertTrue(events().contains("STATUS_CHANGED:fail"));
    }

    @Test
    public void aSecondLaunchWhileOneRunsAnswersPurchaseInProgress() throws Exception {
        setUpService();
        service.setUserId("user1");

        launch("gem_100");
        launch("gem_100");
        // Both launch tasks run on the worker before the first flow's answer reaches the UI thread.
        for (int i = 0; i < 3000 && server.getEvents().size() < 4; i++) {
            // Sleeps without idling the main looper, so neither answer is delivered until both
            // launches have produced at least 4 server events.
            Thread.sleep(10);
        }

        await(() -> updates.size() == 2);
        // The second launch answers first, with PURCHASE_IN_PROGRESS. The first flow ends later as
        // canceled, since no flow was armed.
        assertEquals(IapStatus.PURCHASE_IN_PROGRESS.getCode(), updates.get(0).getCode());
        assertEquals(BillingResponseCode.USER_CANCELED, updates.get(1).getCode());
    }

    @Test
    public void buyingAnOwnedProductAnswersAlreadyOwnedAndLeavesNoFlowRunning() throws Exception {
        PlayStore.addPurchase(ownedPurchase("vip_monthly", "subs", "t-subs"));
        setUpService();
        service.setUserId("user1");

        launch("vip_monthly");

        await(() -> updates.size() == 1);
        // The owned subscription answers ITEM_ALREADY_OWNED. The paid gem_100 that follows
        // succeeds, so the failed launch left no flow marked as running.
        assertEquals(BillingResponseCode.ITEM_ALREADY_OWNED, updates.get(0).getCode());
        PlayStore.payNextFlow("GPA.500", "tok-500");
        launch("gem_100");
        await(() -> updates.size() == 2);
        assertTrue(updates.get(1).isSuccess());
    }

    @Test
    public void callsBeforeSetupOrWithoutAUserFail() throws Exception {
        // Called before startSetup, so the query answers SERVICE_NOT_READY.
        service.queryProductDetails(activity, (result, products, invalid) -> answers.add(result));
        await(() -> answers.size() == 1);
        assertEquals(IapStatus.SERVICE_NOT_READY.getCode(), ((IapResult) answers.get(0)).getCode());

        setUpService();
        // Setup is done but no user is set, so the launch fails with a message before any event
        // reaches the server.
        launch("gem_100");
        await(() -> updates.size() == 1);
        assertFalse(updates.get(0).isSuccess());
        assertTrue(server.getEvents().isEmpty());
        assertNotNull(updates.get(0).getMessage());
    }
}
