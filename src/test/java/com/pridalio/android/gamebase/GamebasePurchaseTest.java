package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.cynovio.android.iap.IapStatus;
import com.cynovio.android.iap.google.GoogleIapServiceTest;
import com.cynovio.android.iap.mobill.ApiUrlOverride;
import com.cynovio.server.IapServer;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.server.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gamebase.Purchase and Gamebase.Analytics, through the facade against the gateway, IAP server and
 * Play Billing stand-ins. Launching maps the Gamebase product ids "gem" (and "gem_promo") and "vip"
 * to the store's gem_100 and vip_monthly.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseTest {
    private GatewayServer gateway;
    private IapServer iapServer;
    private Activity activity;

    /** One callback's data and error. */
    static final class Answer<T> {
        /**
         * The fields are volatile because callbacks can run off the test thread. done is written
         * last, so a reader that sees done true also sees the data and error written before it.
         */
        volatile boolean done;
        volatile T data;
        volatile GamebaseException error;

        /**
         * Each call returns a new lambda writing into this same Answer; if it is called twice, the
         * later callback overwrites the earlier result.
         */
        GamebaseDataCallback<T> callback() {
            return (data, error) -> {
                this.data = data;
                this.error = error;
                done = true;
            };
        }

        /**
         * For callbacks that carry only an error; data stays null.
         */
        GamebaseCallback plain() {
            return error -> {
                this.error = error;
                done = true;
            };
        }

        /**
         * Returns this so a test can chain straight into the result, as in await().error or
         * await().data.
         */
        Answer<T> await() throws Exception {
            GamebasePurchaseTest.await(() -> done);
            return this;
        }
    }

    /**
     * Polls up to 1000 times, about ten seconds of sleeps plus looper time. Each pass idles the
     * main looper first, so callbacks posted to the UI thread get to run between checks.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition met on the last pass still passes;
        // otherwise fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    @Before
    public void setUp() throws Exception {
        // Clears products, purchases and queued payment flows from the previous test before
        // re-adding the two store items. The price argument is in micros: 1200000000 / 1000000
        // gives the 1200 that the item list test asserts.
        PlayStore.reset();
        PlayStore.addProduct(GoogleIapServiceTest.sku("gem_100", "inapp", 1200000000L));
        PlayStore.addProduct(GoogleIapServiceTest.sku("vip_monthly", "subs", 9900000000L));
        // Port 0 lets the server take any free port; getBaseUrl then reports the one actually
        // bound.
        iapServer = new IapServer(0).start();
        ApiUrlOverride.setOverrideUrl(iapServer.getBaseUrl());

        gateway = new GatewayServer();
        // gem_promo and gem both map to gem_100. pass maps to gem_pass, which PlayStore is never
        // given, so only the console list can include it.
        JSONObject launching = GatewayServer.defaultLaunchingInfo(200, "In service")
                .put("iapIdMap", new JSONObject().put("gem_promo", "gem_100").put("gem", "gem_100").put("vip", "vip_monthly").put("pass", "gem_pass"))
                .put("config", new JSONObject().put("iap", new JSONObject().put("appKey", "iap-app-key")));
        gateway.setLaunchingInfo(launching);
        gateway.startAndWait();

        // The system starts the init provider with the app.
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer<Object> initialized = new Answer<>();
        // Adapts the initialize callback onto an Answer so setUp can block until Gamebase reports
        // its result.
        Gamebase.initialize(activity, new GamebaseCoreTest.LocalConfiguration(gateway.getUrl()).build(),
                (info, error) -> initialized.callback().onCallback(info, error));
        assertNull(initialized.await().error);
    }

    @After
    public void tearDown() throws Exception {
        gateway.stop();
        iapServer.stop();
        // Clears the override so no later test keeps pointing the IAP library at this stopped
        // server.
        ApiUrlOverride.setOverrideUrl((URL) null);
    }

    /**
     * Most tests need a logged-in user; a purchase without one fails, as
     * aPurchaseBeforeLoginFailsWithNotLoggedIn shows.
     */
    private void login() throws Exception {
        Answer<Object> login = new Answer<>();
        Gamebase.login(activity, "guest", (token, error) -> login.callback().onCallback(token, error));
        assertNull(login.await().error);
    }

    /**
     * Renders each item as "productId=marketItemId", so an order-sensitive list comparison checks
     * both the mapping and the order at once.
     */
    private static List<String> marketItemIds(List<? extends PurchasableItem> items) {
        List<String> ids = new ArrayList<>();
        for (PurchasableItem item : items) {
            ids.add(item.gamebaseProductId + "=" + item.marketItemId);
        }
        return ids;
    }

    @Test
    public void itemListsGiveTheRegisteredItemsWithTheStorePrices() throws Exception {
        login();
        Answer<List<PurchasableItem>> purchasable = new Answer<>();
        Answer<List<PurchasableItem>> console = new Answer<>();

        // Both requests start before either is awaited, so they run side by side.
        Gamebase.Purchase.requestItemListPurchasable(activity, purchasable.callback());
        Gamebase.Purchase.requestItemListAtIAPConsole(activity, console.callback());

        assertEquals(List.of("gem=gem_100", "vip=vip_monthly"), marketItemIds(purchasable.await().data));
        PurchasableItem gem = purchasable.data.get(0);
        assertEquals(1200f, gem.price, 0f);
        assertEquals("KRW", gem.currency);
        // 1001001 is the item seq the console gives gem; aPurchaseByItemSeqBuysThatItem buys by
        // this value.
        assertEquals(1001001L, gem.itemSeq);
        // gem_pass is registered at the IAP console but the store does not sell it.
        assertEquals(List.of("gem=gem_100", "vip=vip_monthly", "pass=gem_pass"), marketItemIds(console.await().data));
        assertNull(console.data.get(2).localizedPrice);
    }

    @Test
    public void aCallRightAfterInitializeComesAfterTheStoreSetup() throws Exception {
        // The latch is awaited without idling the main looper, so initialize, login and the item
        // request must get going on their own. Only items.await then runs the looper.
        CountDownLatch requested = new CountDownLatch(1);
        Answer<List<PurchasableItem>> items = new Answer<>();

        // The callbacks run off the UI thread; the UI thread, where the store sets up, waits meanwhile.
        Gamebase.initialize(activity, new GamebaseCoreTest.LocalConfiguration(gateway.getUrl()).build(),
                (info, error) -> Gamebase.login(activity, "guest", (token, loginError) -> {
                    Gamebase.Purchase.requestItemListPurchasable(activity, items.callback());
                    requested.countDown();
                }));

        assertTrue(requested.await(10, TimeUnit.SECONDS));
        assertNull(items.await().error);
    }

    @Test
    public void aPaidPurchaseGivesTheReceiptAndIsReportedComplete() throws Exception {
        login();
        // Queues a paid outcome, with this order id and purchase token, for the next billing flow.
        // Without it the store answers as unpaid, which purchasesByProductIdAndByItemSeq...
        // expects as 4002.
        PlayStore.payNextFlow("GPA.100", "tok-100");
        Answer<PurchasableReceipt> receipt = new Answer<>();

        // gem_promo and gem share the store item gem_100: the receipt names the one bought.
        Gamebase.Purchase.requestPurchase(activity, "gem_promo", "my-payload", receipt.callback());

        assertNull(receipt.await().error);
        assertEquals("gem_promo", receipt.data.gamebaseProductId);
        assertEquals("gem_100", receipt.data.marketItemId);
        assertEquals("my-payload", receipt.data.payload);
        assertEquals(Gamebase.getUserID(), receipt.data.userId);
        // The completion report reaches the gateway after the receipt callback, so it is polled
        // rather than checked at once.
        await(() -> gateway.completedPurchases.size() == 1);
        assertEquals(receipt.data.paymentSeq, gateway.completedPurchases.get(0).getString("paySeq"));
    }

    @Test
    public void aSecondPurchaseWhileOneRunsAnswersInProgressAtOnce() throws Exception {
        login();
        PlayStore.payNextFlow("GPA.103", "tok-103");
        Answer<PurchasableReceipt> first = new Answer<>();
        Answer<PurchasableReceipt> second = new Answer<>();

        Gamebase.Purchase.requestPurchase(activity, "gem", first.callback());
        Gamebase.Purchase.requestPurchase(activity, "vip", second.callback());

        // Read without await: the second request is answered before requestPurchase returns, while
        // the first is still running.
        assertTrue(second.done);
        assertEquals(4201, second.error.getCode());
        // The cause of the 4201 error carries the IAP library's own in-progress status code.
        assertEquals(IapStatus.PURCHASE_IN_PROGRESS.getCode(), ((GamebaseException) second.error.getCause()).getCode());
        assertEquals("gem", first.await().data.gamebaseProductId);
    }

    @Test
    public void purchasesByProductIdAndByItemSeqAnswerCanceledFromTheUnpaidStore() throws Exception {
        login();
        Answer<PurchasableReceipt> byProductId = new Answer<>();
        Answer<PurchasableReceipt> byItemSeq = new Answer<>();

        Gamebase.Purchase.requestPurchase(activity, "gem", byProductId.callback());
        assertEquals(4002, byProductId.await().error.getCode());
        Gamebase.Purchase.requestPurchase(activity, 1001001L, byItemSeq.callback());
        assertEquals(4002, byItemSeq.await().error.getCode());
        // Neither canceled purchase is reported to the gateway as complete.
        assertTrue(gateway.completedPurchases.isEmpty());
    }

    @Test
    public void aPurchaseByItemSeqBuysThatItem() throws Exception {
        login();
        PlayStore.payNextFlow("GPA.101", "tok-101");
        Answer<PurchasableReceipt> receipt = new Answer<>();

        Gamebase.Purchase.requestPurchase(activity, 1001001L, receipt.callback());

        assertNull(receipt.await().error);
        assertEquals("gem", receipt.data.gamebaseProductId);
        assertEquals(1001001L, receipt.data.itemSeq);
    }

    @Test
    public void purchaseListsGiveTheNotConsumedAndActivatedPurchases() throws Exception {
        // Both purchases exist before login. The not-consumed lists then return only the inapp one
        // and the activated lists only the subscription.
        PlayStore.addPurchase(GoogleIapServiceTest.ownedPurchase("gem_100", "inapp", "t-inapp"));
        PlayStore.addPurchase(GoogleIapServiceTest.ownedPurchase("vip_monthly", "subs", "t-subs"));
        login();
        Answer<List<PurchasableReceipt>> notConsumed = new Answer<>();
        Answer<List<PurchasableReceipt>> notConsumedDefault = new Answer<>();
        Answer<List<PurchasableReceipt>> activated = new Answer<>();
        Answer<List<PurchasableReceipt>> activatedDefault = new Answer<>();

        Gamebase.Purchase.requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().build(), notConsumed.callback());
        // Each overload without a configuration is checked to give the same list as the one that
        // passes a configuration.
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, notConsumedDefault.callback());
        Gamebase.Purchase.requestActivatedPurchases(activity, PurchasableConfiguration.newBuilder().setAllStores(true).build(), activated.callback());
        Gamebase.Purchase.requestActivatedPurchases(activity, activatedDefault.callback());

        assertEquals(List.of("gem=gem_100"), marketItemIdsOf(notConsumed.await().data));
        assertEquals(List.of("gem=gem_100"), marketItemIdsOf(notConsumedDefault.await().data));
        assertEquals(List.of("vip=vip_monthly"), marketItemIdsOf(activated.await().data));
        assertEquals(List.of("vip=vip_monthly"), marketItemIdsOf(activatedDefault.await().data));
        assertEquals(Gamebase.getUserID(), notConsumed.data.get(0).userId);
    }

    private static List<String> marketItemIdsOf(List<PurchasableReceipt> receipts) {
        List<String> ids = new ArrayList<>();
        for (PurchasableReceipt receipt : receipts) {
            ids.add(receipt.gamebaseProductId + "=" + receipt.marketItemId);
        }
        return ids;
    }

    @Test
    public void subscriptionsStatusGivesTheBoughtSubscription() throws Exception {
        login();
        // The subscription is bought in the test itself, so the status query reports it as
        // PURCHASED.
        PlayStore.payNextFlow("GPA.200", "tok-200");
        Answer<PurchasableReceipt> receipt = new Answer<>();
        Gamebase.Purchase.requestPurchase(activity, "vip", receipt.callback());
        assertNull(receipt.await().error);
        Answer<List<PurchasableSubscriptionStatus>> statuses = new Answer<>();

        Gamebase.Purchase.requestSubscriptionsStatus(activity, PurchasableConfiguration.newBuilder().build(), statuses.callback());

        assertEquals(1, statuses.await().data.size());
        PurchasableSubscriptionStatus status = statuses.data.get(0);
        assertEquals("vip", status.gamebaseProductId);
        assertEquals("vip_monthly", status.marketItemId);
        assertEquals("PURCHASED", status.statusDescription);
    }

    @Test
    public void retryTransactionGivesThePurchasesTheServiceCompleted() throws Exception {
        // An owned but unreported purchase present at login is what requestRetryTransaction lists
        // in successList.
        PlayStore.addPurchase(GoogleIapServiceTest.ownedPurchase("gem_100", "inapp", "t-retry"));
        login();
        Answer<PurchasableRetryTransactionResult> result = new Answer<>();

        Gamebase.Purchase.requestRetryTransaction(activity, result.callback());

        assertNull(result.await().error);
        assertEquals(List.of("gem=gem_100"), marketItemIdsOf(result.data.successList));
    }

    @Test
    public void aStoreCodeSetLaterIsReadBackAndPicksThatStore() throws Exception {
        login();
        // "GG" is the store code read back after login, before any call to setStoreCode.
        assertEquals("GG", Gamebase.Purchase.getStoreCode());

        Gamebase.Purchase.setStoreCode("ONE");

        assertEquals("ONE", Gamebase.Purchase.getStoreCode());
        // Only the configured store is set up, so the other store answers not initialized.
        Answer<List<PurchasableItem>> items = new Answer<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, items.callback());
        assertEquals(4201, items.await().error.getCode());
    }

    @Test
    public void gameUserDataAndLevelUpsGoToTheGatewayAsUserMeta() throws Exception {
        login();
        // The constructor argument becomes userLevel in the metadata the gateway receives, 10
        // here.
        GameUserData userData = new GameUserData(10);
        userData.setCharacterId("hero");

        Gamebase.Analytics.setGameUserData(userData);
        // The metadata reaches the gateway asynchronously, so the test polls for the user's entry
        // first.
        await(() -> gateway.userMeta.containsKey(Gamebase.getUserID()));
        JSONObject meta = gateway.userMeta.get(Gamebase.getUserID()).getJSONObject("userMetaData");
        assertEquals(10, meta.getInt("userLevel"));
        assertEquals("hero", meta.getString("characterId"));

        // The level up overwrites userLevel with 11 and adds levelUpTime 12345, while characterId
        // set earlier is kept.
        Gamebase.Analytics.traceLevelUp(new LevelUpData(11, 12345L));
        await(() -> gateway.userMeta.get(Gamebase.getUserID()).getJSONObject("userMetaData").getInt("userLevel") == 11);
        meta = gateway.userMeta.get(Gamebase.getUserID()).getJSONObject("userMetaData");
        assertEquals(12345L, meta.getLong("levelUpTime"));
        assertEquals("hero", meta.getString("characterId"));
    }

    @Test
    public void aPurchaseBeforeLoginFailsWithNotLoggedIn() throws Exception {
        Answer<PurchasableReceipt> receipt = new Answer<>();

        Gamebase.Purchase.requestPurchase(activity, "gem", receipt.callback());

        // No login happened, so the purchase fails before reaching the store with code 2.
        assertEquals(2, receipt.await().error.getCode());
    }

    @Test
    public void anUnknownProductFailsAsAnIapError() throws Exception {
        login();
        PlayStore.payNextFlow("GPA.300", "tok-300");
        Answer<PurchasableReceipt> receipt = new Answer<>();

        // no_such_item is absent from iapIdMap; the failure comes back as 4201 with the underlying
        // error as its cause.
        Gamebase.Purchase.requestPurchase(activity, "no_such_item", receipt.callback());

        assertEquals(4201, receipt.await().error.getCode());
        assertNotNull(receipt.error.getCause());
    }

    @Test
    public void iapErrorsMapToGamebaseCodes() throws Exception {
        login();
        // 106: the IAP server refused to verify the payment.
        iapServer.failNext("verify/purchase", 106);
        // A paid flow is queued so the purchase gets past the store and reaches the failing server
        // step.
        PlayStore.payNextFlow("GPA.400", "tok-400");
        Answer<PurchasableReceipt> refused = new Answer<>();
        Gamebase.Purchase.requestPurchase(activity, "gem", refused.callback());
        // Code 106 maps to its own Gamebase code, 4007, and the cause keeps the IAP server's 106.
        assertEquals(4007, refused.await().error.getCode());
        assertEquals(106, ((GamebaseException) refused.error.getCause()).getCode());

        // Any other IAP code is an IAP library error.
        iapServer.failNext("reserve", 9999);
        PlayStore.payNextFlow("GPA.401", "tok-401");
        Answer<PurchasableReceipt> failed = new Answer<>();
        Gamebase.Purchase.requestPurchase(activity, "gem", failed.callback());
        assertEquals(4201, failed.await().error.getCode());
    }
}
