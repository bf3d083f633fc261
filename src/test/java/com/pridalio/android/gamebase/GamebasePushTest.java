/*
 * Drives Gamebase.Push through the public Gamebase facade with FCM as the push type, checking
 * registration, the query calls, notification options and a delivered message. setUp starts a
 * PushServer and points PushUrlOverride at its base URL, then starts a GatewayServer whose
 * launching info carries a push app key. It then initializes Gamebase against the gateway and
 * registers one event handler that copies push events into the shared events list. tearDown
 * removes the handlers, stops both servers and clears the override. Tests that need a user call
 * login and then register, and each of these asserts that its callback ends without an error.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cynovio.android.push.CynoVioMessagingService;
import com.cynovio.android.push.PushUrlOverride;
import com.cynovio.server.PushServer;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.event.data.PushAction;
import com.pridalio.android.gamebase.event.data.PushMessage;
import com.pridalio.android.gamebase.push.toastpush.buildconfig.PushConverterKt;
import com.pridalio.server.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gamebase.Push through the facade against the gateway, push server and FCM stand-ins, with the
 * push type FCM.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebasePushTest {
    private GatewayServer gateway;
    private PushServer pushServer;
    private Activity activity;
    /**
     * Copy-on-write, so the event handler can append while a test polls size() through
     * GamebasePurchaseTest.await.
     */
    private final List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before the override is set, since the override takes the base URL that the
        // running server reports.
        pushServer = new PushServer(0).start();
        PushUrlOverride.setOverrideUrl(pushServer.getBaseUrl());
        gateway = new GatewayServer();
        // The push app key sits under config.push in the launching info the gateway serves, next
        // to status 200.
        gateway.setLaunchingInfo(GatewayServer.defaultLaunchingInfo(200, "In service")
                .put("config", new JSONObject().put("push", new JSONObject().put("appKey", "push-app-key"))));
        gateway.startAndWait();
        // The system starts the init provider with the app.
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamebasePurchaseTest.Answer<Object> initialized = new GamebasePurchaseTest.Answer<>();
        // The lambda forwards initialize's two arguments into the Answer; FCM here is the pushType
        // that queryTokenInfo later reports.
        Gamebase.initialize(activity, new GamebaseCoreTest.LocalConfiguration(gateway.getUrl()).setPushType("FCM").build(),
                (info, error) -> initialized.callback().onCallback(info, error));
        assertNull(initialized.await().error);
        // Only categories starting with "push", such as pushReceivedMessage and pushClickAction,
        // are kept, so other events do not throw off the counts awaited in the message test.
        GamebaseEventHandlerManager.addEventHandler(message -> {
            if (message.category.startsWith("push")) {
                events.add(message);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Handlers are added through a static call, so they are removed here before the next
        // test's setUp adds a fresh one for its own list.
        GamebaseEventHandlerManager.removeAllEventHandler();
        gateway.stop();
        pushServer.stop();
        PushUrlOverride.setOverrideUrl(null);
    }

    private void login() throws Exception {
        GamebasePurchaseTest.Answer<AuthToken> login = new GamebasePurchaseTest.Answer<>();
        Gamebase.login(activity, "guest", login.callback());
        assertNull(login.await().error);
    }

    /**
     * A null options picks the overload without notification options; otherwise the options go
     * along with the configuration.
     */
    private void register(PushConfiguration configuration, GamebaseNotificationOptions options) throws Exception {
        GamebasePurchaseTest.Answer<Object> registered = new GamebasePurchaseTest.Answer<>();
        if (options == null) {
            Gamebase.Push.registerPush(activity, configuration, registered.plain());
        } else {
            Gamebase.Push.registerPush(activity, configuration, options, registered.plain());
        }
        assertNull(registered.await().error);
    }

    @Test
    public void queryPushGivesTheRegisteredAgreement() throws Exception {
        login();
        // The constructor arguments map to pushEnabled, adAgreement and adAgreementNight in that
        // order: registering (true, false, true) is read back as enabled true, ad agreement false
        // and night agreement true.
        register(new PushConfiguration(true, false, true), null);
        GamebasePurchaseTest.Answer<PushConfiguration> result = new GamebasePurchaseTest.Answer<>();

        Gamebase.Push.queryPush(activity, result.callback());

        PushConfiguration configuration = result.await().data;
        assertTrue(configuration.pushEnabled);
        assertFalse(configuration.adAgreement);
        assertTrue(configuration.adAgreementNight);
    }

    @Test
    public void queryTokenInfoGivesTheTokenRegisteredForTheUser() throws Exception {
        login();
        // The two agreements are swapped from the previous test, (true, false) here, so the token
        // info must show adAgreement true and adAgreementNight false.
        register(new PushConfiguration(true, true, false), null);
        GamebasePurchaseTest.Answer<GamebasePushTokenInfo> result = new GamebasePurchaseTest.Answer<>();

        Gamebase.Push.queryTokenInfo(activity, result.callback());

        // The token info joins the push type, the token, the logged-in user's id and the agreement
        // registered in this test.
        GamebasePushTokenInfo tokenInfo = result.await().data;
        assertEquals("FCM", tokenInfo.pushType);
        assertTrue(tokenInfo.token.startsWith("fcm-"));
        assertEquals(Gamebase.getUserID(), tokenInfo.userId);
        assertTrue(tokenInfo.agreement.adAgreement);
        assertFalse(tokenInfo.agreement.adAgreementNight);
    }

    @Test
    public void registeredNotificationOptionsAreKeptAndDefaultsComeBeforehand() throws Exception {
        // Read before any login or registration, so these are the defaults: foreground off and
        // badge on.
        GamebaseNotificationOptions defaults = Gamebase.Push.getNotificationOptions(activity);
        assertFalse(defaults.isForegroundEnabled());
        assertTrue(defaults.isBadgeEnabled());
        login();

        // Each option differs from its default, so the read-back below shows that the registered
        // values were kept; the icon name resolves, unlike the names in the next test.
        register(new PushConfiguration(true, false, false), GamebaseNotificationOptions.newBuilder()
                .enableForeground(true).enableBadge(false).setPriority(1)
                .setSmallIconName("gamebase_loading_frame_1").build());

        GamebaseNotificationOptions kept = Gamebase.Push.getNotificationOptions(activity);
        assertTrue(kept.isForegroundEnabled());
        assertFalse(kept.isBadgeEnabled());
        assertEquals(1, kept.getPriority());
        assertEquals("gamebase_loading_frame_1", kept.getSmallIconName());
    }

    @Test
    public void notificationOptionNamesThatDoNotResolveAreLeftOut() {
        GamebaseNotificationOptions options = GamebaseNotificationOptions.newBuilder()
                .setSmallIconName("no_such_icon").setSoundFileName("no_such_sound").build();

        // Round trip through toNhnOptions and toGamebaseOptions; neither step needs a login or a
        // server.
        GamebaseNotificationOptions back = PushConverterKt.toGamebaseOptions(
                PushConverterKt.toNhnOptions(options, activity), activity);

        // Names that match no resource come back null instead of as the unresolved strings.
        assertNull(back.getSmallIconName());
        assertNull(back.getSoundFileName());
    }

    @Test
    public void queryNotificationAllowedFollowsTheDeviceSetting() throws Exception {
        GamebasePurchaseTest.Answer<Boolean> allowed = new GamebasePurchaseTest.Answer<>();
        Gamebase.Push.queryNotificationAllowed(activity, allowed.callback());
        // Robolectric reports notifications as enabled unless the test turns them off, which the
        // shadow call below does.
        assertEquals(true, allowed.await().data);

        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        GamebasePurchaseTest.Answer<Boolean> denied = new GamebasePurchaseTest.Answer<>();
        Gamebase.Push.queryNotificationAllowed(activity, denied.callback());
        assertEquals(false, denied.await().data);
    }

    @Test
    public void aReceivedMessageAndItsTapReachTheEventHandlers() throws Exception {
        login();
        // Foreground display is on, and the test later expects exactly one posted notification for
        // the message.
        register(new PushConfiguration(true, false, false), GamebaseNotificationOptions.newBuilder().enableForeground(true).build());

        // The service's onMessageReceived is called directly with a data-only message: title and
        // body fill the message, while coupon has no field of its own and is read back from
        // extras.
        Robolectric.setupService(CynoVioMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .setMessageId("m-1").addData("title", "Hello").addData("body", "A gift").addData("coupon", "C1").build());
        // Delivery is asynchronous, so the test polls until the handler has recorded the first
        // push event.
        GamebasePurchaseTest.await(() -> events.size() == 1);
        assertEquals("pushReceivedMessage", events.get(0).category);
        PushMessage message = PushMessage.from(events.get(0).data);
        assertEquals("m-1", message.id);
        assertEquals("Hello", message.title);
        assertEquals("C1", new JSONObject(message.extras).getString("coupon"));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        // Sending the notification's content intent takes the place of a tap, which the test
        // expects to raise pushClickAction with OPEN_APP and the original body.
        notifications.get(0).contentIntent.send();
        GamebasePurchaseTest.await(() -> events.size() == 2);
        assertEquals("pushClickAction", events.get(1).category);
        PushAction action = PushAction.from(events.get(1).data);
        assertEquals("OPEN_APP", action.actionType);
        assertEquals("A gift", action.message.body);
    }

    @Test
    public void registerBeforeLoginFailsWithNotLoggedIn() throws Exception {
        GamebasePurchaseTest.Answer<Object> registered = new GamebasePurchaseTest.Answer<>();

        // No login() comes before this call; error code 2 is what the test expects when no user is
        // logged in.
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, true), registered.plain());

        assertEquals(2, registered.await().error.getCode());
    }
}
