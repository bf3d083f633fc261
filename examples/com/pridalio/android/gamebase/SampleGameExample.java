/*
 * Runs a sample game end to end under Robolectric against local servers. The test starts a log
 * collector, IAP, push and page servers and a gateway, points each module at its server through
 * the URL overrides, and adds one store product. It then creates GamebaseInitProvider and builds
 * SampleGameActivity, whose onCreate initializes Gamebase with the gateway URL and, on success,
 * chains login, item list, purchase, push registration, token query, terms and contact URL, each
 * started from the previous callback. The activity's finished latch tells the test to stop idling
 * the main looper and stop the servers.
 */
package com.pridalio.android.gamebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.cynovio.android.iap.mobill.ApiUrlOverride;
import com.cynovio.android.logger.api.LoggerUrlOverride;
import com.cynovio.android.push.PushUrlOverride;
import com.cynovio.server.IapServer;
import com.cynovio.server.LogCollectorServer;
import com.cynovio.server.PushServer;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.server.GamebasePageServer;
import com.pridalio.server.GatewayServer;
import com.pridalio.server.ViewGatewayHandlers;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The sample game: starts the gateway stand-in, then runs the game's activity under Robolectric.
 * mvn -q -B test -Dtest=SampleGameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SampleGameExample {
    /** The game's part: initialize Gamebase and print what it says. */
    public static class SampleGameActivity extends Activity {
        /**
         * Static because Robolectric constructs the activity itself; the test must set it before
         * buildActivity so that onCreate can read it.
         */
        static String gatewayUrl;
        /**
         * Opened once per run: either when initialize fails or after the contact URL callback at
         * the end of the chain.
         */
        final CountDownLatch finished = new CountDownLatch(1);

        /** The game's configuration, pointed at the gateway through the Builder's server URL. */
        static final class Configuration extends GamebaseConfiguration.Builder {
            /**
             * Writes the Builder's mServerUrl field directly, so the built configuration carries
             * the gateway's URL.
             */
            Configuration(String serverUrl) {
                super("sample-game", "1.0.0", "GG");
                mServerUrl = serverUrl;
                setPushType("FCM");
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Initialization is asynchronous; its callback decides whether the run goes on into
            // play or ends here.
            Gamebase.initialize(this, new Configuration(gatewayUrl).build(), (launchingInfo, exception) -> {
                if (!Gamebase.isSuccess(exception)) {
                    System.out.println("initialize failed: " + exception);
                } else {
                    System.out.println("launching info: " + launchingInfo);
                    System.out.println("launching status: " + Gamebase.Launching.getLaunchingStatus());
                    System.out.println("SDK " + Gamebase.getSDKVersion() + ", device language " + Gamebase.getDeviceLanguageCode()
                            + ", country " + Gamebase.getCountryCode() + ", carrier '" + Gamebase.getCarrierName()
                            + "', network " + Gamebase.Network.getTypeName() + ", sandbox " + Gamebase.isSandbox());
                    // On success the latch stays closed here, because the end of play's callback
                    // chain opens it; the return skips the countDown below.
                    play();
                    return;
                }
                // Reached only when initialize failed, so the test stops waiting at once.
                finished.countDown();
            });
        }

        /** Logs in as a guest, lists the items, tries a purchase, and registers for push. */
        private void play() {
            // Each step starts inside the previous step's callback, so the calls run strictly in
            // order, and every step prints its result and error and carries on even when one
            // fails.
            Gamebase.login(this, AuthProvider.GUEST, (token, loginError) -> {
                System.out.println("login: " + Gamebase.getUserID() + " " + loginError);
                Gamebase.Purchase.requestItemListPurchasable(this, (items, itemsError) -> {
                    System.out.println("purchasable items: " + items + " " + itemsError);
                    // Asks for the "gem" item, which the test's launching info maps to the store
                    // product gem_100.
                    Gamebase.Purchase.requestPurchase(this, "gem", (receipt, purchaseError) -> {
                        // The store stand-in answers unpaid: the purchase ends canceled (4002).
                        System.out.println("purchase: " + receipt + " " + purchaseError);
                        Gamebase.Push.registerPush(this, new PushConfiguration(true, true, false), pushError -> {
                            System.out.println("push registered: " + pushError);
                            Gamebase.Push.queryTokenInfo(this, (tokenInfo, tokenError) -> {
                                System.out.println("push token info: " + tokenInfo + " " + tokenError);
                                showTermsAndCustomerCenter();
                            });
                        });
                    });
                });
            });
        }

        /** Queries the terms and asks for the customer center's address. */
        private void showTermsAndCustomerCenter() {
            Gamebase.Terms.queryTerms(this, (terms, termsError) -> {
                System.out.println("terms: " + terms + " " + termsError);
                Gamebase.Contact.requestContactURL((url, contactError) -> {
                    System.out.println("customer center: " + url + " " + contactError);
                    // The last step of the chain: opening the latch ends the test's polling loop.
                    finished.countDown();
                });
            });
        }
    }

    @Test
    public void run() throws Exception {
        // the log collector, store, IAP server and push server stand-ins; launching gives the IAP and push app keys
        final LogCollectorServer collector = new LogCollectorServer(0).start();
        LoggerUrlOverride.setOverrideUrl(collector.getBaseUrl());
        // One in-app product, gem_100, priced at 1200000000 micros, which is 1,200 KRW, for the
        // purchase step.
        PlayStore.addProduct(new JSONObject().put("productId", "gem_100").put("type", "inapp").put("price", "₩1,200")
                .put("price_amount_micros", 1200000000L).put("price_currency_code", "KRW").toString());
        final IapServer iapServer = new IapServer(0).start();
        ApiUrlOverride.setOverrideUrl(iapServer.getBaseUrl());
        final PushServer pushServer = new PushServer(0).start();
        PushUrlOverride.setOverrideUrl(pushServer.getBaseUrl());
        final GatewayServer gateway = new GatewayServer();
        // Launching answers with status 200 "In service", extended with the gem to gem_100 item
        // map and the IAP and push app keys.
        gateway.setLaunchingInfo(GatewayServer.defaultLaunchingInfo(200, "In service")
                .put("iapIdMap", new JSONObject().put("gem", "gem_100"))
                .put("config", new JSONObject().put("iap", new JSONObject().put("appKey", "sample-iap"))
                        .put("push", new JSONObject().put("appKey", "sample-push"))));
        // the pages of the web views, and the gateway's terms and image notices
        final GamebasePageServer pages = new GamebasePageServer(0).start();
        // Adds the terms and notice handlers, backed by the page server, to the gateway before it
        // starts.
        new ViewGatewayHandlers(pages).install(gateway);
        gateway.startAndWait();
        System.out.println("gateway stand-in at " + gateway.getUrl());
        // the app's start: the system creates the manifest's providers
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        // Must be set before buildActivity, since onCreate reads it.
        SampleGameActivity.gatewayUrl = gateway.getUrl();
        // setup() runs through onCreate, so initialization has already been requested when this
        // returns.
        final SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // Waits at most 400 rounds of 50 ms, about 20 seconds, idling the main looper between
        // waits so callbacks posted to it run on this thread.
        for (int i = 0; i < 400 && !game.finished.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every server is stopped whatever the outcome; no assertion checks the printed results.
        gateway.stop();
        iapServer.stop();
        pushServer.stop();
        pages.stop();
        collector.stop();
    }
}
