/*
 * Drives the Gamebase account flows end to end under Robolectric. Each test starts a local gateway
 * server and a page server, then initializes the SDK with a launching answer that lists guest,
 * Google, Facebook and Apple ID providers, and calls the facade while waiting on Result queues for
 * the callbacks. IdP screens are caught as activities started for a result and answered by passing
 * their intents back through Gamebase.onActivityResult, so these flows run in this order: call,
 * awaitStarted, onActivityResult, read the result. Assertions check both the facade's getters and
 * the requests the gateway recorded.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.facebook.profile.FacebookProfile;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.intent.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.server.AuthGatewayHandlers;
import com.pridalio.server.GamebasePageServer;
import com.pridalio.server.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs of the Gamebase facade against the gateway stand-in and the IdP stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseAuthTest {
    /**
     * Started fresh for each test. Its recorded requests and its auth store are read directly by
     * the assertions.
     */
    private GatewayServer gateway;
    /**
     * Serves the Apple ID login page whose URL setUp writes into the launching answer.
     */
    private GamebasePageServer pages;
    private Activity activity;

    /** The core test's callback result, with the plain callback and the data or error code read from it. */
    static final class Result<T> extends GamebaseCoreTest.Result<T> {
        GamebaseCallback plain() {
            return exception -> queue.add(new Object[]{null, exception});
        }

        /**
         * Blocks until the callback comes. If it carried an exception, the test fails with that
         * exception's text as the message, so a failed call shows its cause in the report. The
         * cast is unchecked because the queue holds plain Object arrays.
         */
        @SuppressWarnings("unchecked")
        T data() throws InterruptedException {
            final Object[] result = await();
            assertNull(String.valueOf(result[1]), result[1]);
            return (T) result[0];
        }

        /**
         * Only for calls expected to fail, since it reads the exception slot and casts it.
         */
        int code() throws InterruptedException {
            return ((GamebaseException) await()[1]).getCode();
        }
    }

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayServer().startAndWait();
        // Port 0 lets the server pick a free port. It must be started before the launching answer
        // below reads its base URL.
        pages = new GamebasePageServer(0).start();
        final JSONObject launching = GatewayServer.defaultLaunchingInfo(200, "In service");
        // Guest needs no settings. Apple ID's loginUrl points at the page server, so the web login
        // loads a local page. A provider missing from this map, such as line, is refused by
        // credential calls.
        launching.put("idpInfo", new JSONObject()
                .put("guest", new JSONObject())
                .put("google", new JSONObject().put("clientId", "google-client"))
                .put("facebook", new JSONObject().put("clientId", "facebook-app"))
                .put("appleid", new JSONObject().put("serviceId", "apple-service")
                        .put("additionalInfo", new JSONObject().put("loginUrl", pages.getBaseUrl() + "/appleid/login"))));
        gateway.setLaunchingInfo(launching);
        // Clears the accounts the Google and Facebook sign-in libraries hand out, so a test that
        // sets none gets no signed-in account from an earlier test.
        GoogleSignIn.setAccount(null);
        AccessToken.setCurrentAccessToken(null);
        // setup() takes the activity through create, start and resume, so it can start screens for
        // a result.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the system starts the SDK's init provider with the app
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        // Popups are off by default. The ban test initializes again with them on.
        initialize(false);
    }

    @After
    public void tearDown() throws Exception {
        pages.stop();
        gateway.stop();
    }

    private void initialize(boolean banPopup) throws InterruptedException {
        // An anonymous subclass with an instance initializer sets the builder's protected server
        // URL. The one flag switches both the general popups and the ban popup.
        final GamebaseConfiguration.Builder builder = new GamebaseConfiguration.Builder("gamebase-test-app", "1.0.0") {
            {
                mServerUrl = gateway.getUrl();
            }
        }.setStoreCode("GG").enablePopup(banPopup).enableBanPopup(banPopup);
        final Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, builder.build(), result.callback());
        // Fails the test at once if initialization did not succeed.
        result.data();
    }

    /**
     * Only for IdPs that open no screen, such as guest or Facebook with a current token. With a
     * screen waiting unanswered, data() times out with "no callback".
     */
    private AuthToken login(String idp) throws InterruptedException {
        final Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, idp, result.callback());
        return result.data();
    }

    private AuthToken login(Map<String, Object> credential) throws InterruptedException {
        final Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, credential, result.callback());
        return result.data();
    }

    /**
     * Builds a credential map with the provider name and one token entry. For example,
     * ("facebook", "access_token", "facebook-token-2") gives {provider_name=facebook,
     * access_token=facebook-token-2}.
     */
    private static Map<String, Object> credential(String idp, String key, String value) {
        final Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", idp);
        credential.put(key, value);
        return credential;
    }

    /**
     * Logout answers through the plain callback, so data() here only checks that no error came.
     */
    private void logout() throws InterruptedException {
        final Result<Void> result = new Result<>();
        Gamebase.logout(activity, result.plain());
        result.data();
    }

    /**
     * Scans every recorded request and keeps the last one whose API id matches. It returns null
     * when none matched.
     */
    private GatewayServer.Request lastRequest(String apiId) {
        GatewayServer.Request last = null;
        for (GatewayServer.Request request : gateway.requests) {
            last = apiId.equals(request.apiId) ? request : last;
        }
        return last;
    }

    /** The screen the IdP adapter opened for a result, once it has. */
    private ShadowActivity.IntentForResult awaitStarted() throws InterruptedException {
        // Waits about 10 seconds: 200 rounds of 50 ms. Idling the main looper each round runs the
        // posted work that opens the screen. getNextStartedActivityForResult consumes the entry,
        // so each screen is returned once.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen opened");
    }

    /**
     * The latest dialog is returned only if it is showing and is not the previous one. This lets a
     * caller wait for a fresh popup after dismissing an earlier one, which getLatestAlertDialog
     * would otherwise still return.
     */
    private AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void guestLoginKeepsTheSessionAndTokenLoginRestoresIt() throws Exception {
        final AuthToken token = login("guest");

        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        // A fresh guest login maps only the guest IdP.
        assertEquals(Collections.singletonList("guest"), Gamebase.getAuthMappingList());

        // logged in already
        final Result<AuthToken> again = new Result<>();
        Gamebase.login(activity, "guest", again.callback());
        // A second login while a session is held fails with its own code and leaves the session in
        // place.
        assertEquals(3201, again.code());

        // the next start logs in with the stored gamebase token, as the same user
        initialize(false);
        // Initializing again drops the in-memory user. The stored Gamebase token survives, which
        // is why the next call goes through a tokenLogin request.
        assertNull(Gamebase.getUserID());
        final Result<AuthToken> last = new Result<>();
        Gamebase.loginForLastLoggedInProvider(activity, last.callback());
        assertEquals(token.getUserId(), last.data().getUserId());
        assertNotNull(lastRequest("tokenLogin"));

        // the same device's guest account is the same user
        logout();
        // After logout the device's guest key is unchanged, so the guest login below resolves to
        // the same user id.
        assertNull(Gamebase.getUserID());
        assertEquals(token.getUserId(), login("guest").getUserId());
    }

    @Test
    public void googleLoginSignsInTheAccountOfTheSignInScreen() throws Exception {
        // The account must be set before the screen opens, since the screen's result carries it.
        GoogleSignIn.setAccount(new GoogleSignInAccount("google-user-1", "a@example.com", "Alice", "code-alice"));
        final Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "google", result.callback());

        final ShadowActivity.IntentForResult signIn = awaitStarted();
        // Google's sign-in screen is expected under request code 1000, and that same code routes
        // its answer back.
        assertEquals(1000, signIn.requestCode);
        Gamebase.onActivityResult(signIn.requestCode, Activity.RESULT_OK, signIn.intent);

        assertNotNull(result.data().getUserId());
        assertEquals("google", Gamebase.getLastLoggedInProvider());
        assertEquals("google-user-1", Gamebase.getAuthProviderUserID("google"));
        assertEquals("a@example.com", Gamebase.getAuthProviderProfile("google").get("email"));
        // The account's authorization code is what reaches the gateway inside idPInfo.
        assertEquals("code-alice", lastRequest("idPLogin").payload.getJSONObject("idPInfo").getString("authorizationCode"));
    }

    @Test
    public void facebookLoginUsesTheSignedInAccount() throws Exception {
        // With a current access token set, the Facebook login needs no screen, so result.data()
        // can block directly.
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-token", "facebook-app", "facebook-user-1"));

        // the game's extra data, here an unmodifiable map, goes along with the IdP login
        final Result<AuthToken> result = new Result<>();
        // The cast to Object makes singletonMap's type Map<String, Object>, as the login overload
        // takes.
        Gamebase.login(activity, "facebook", Collections.singletonMap("channel", (Object) "store"), result.callback());
        final AuthToken token = result.data();
        assertEquals("store", lastRequest("idPLogin").payload.getJSONObject("idPInfo").getJSONObject("extraParams").getString("channel"));

        assertEquals(Collections.singletonList("facebook"), token.getAuthMappingInfoKeyList());
        assertEquals("facebook-token", Gamebase.getAuthProviderAccessToken("facebook"));
        assertEquals("facebook-user-1", Gamebase.getAuthProviderUserID("facebook"));
        // the stand-in's profile has no email, as when the user declined that permission
        assertNull(((FacebookProfile) Gamebase.getAuthProviderProfile("facebook")).getEmail());
    }

    @Test
    public void appleIdLoginTakesTheTokenOfTheWebPage() throws Exception {
        final Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "appleid", result.callback());
        final ShadowActivity.IntentForResult started = awaitStarted();
        // Apple ID opens the SDK's own web login activity rather than an external screen.
        assertEquals(AppleIdWebLoginActivity.class.getName(), started.intent.getComponent().getClassName());

        // the page the web view opens, and its sign-in link followed in the web view
        final AppleIdWebLoginActivity web = Robolectric.buildActivity(AppleIdWebLoginActivity.class, started.intent).setup().get();
        // Walks the content frame to its first child container and then to that container's first
        // child, the WebView. This depends on the activity's layout nesting.
        final WebView webView = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The web view loaded the loginUrl that setUp put into the launching answer.
        assertEquals(pages.getBaseUrl() + "/appleid/login", shadowOf(webView).getLastLoadedUrl());
        final String page;
        // Robolectric's WebView fetches nothing, so the page is read over HTTP from the page
        // server to find its sign-in link.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        final Matcher link = Pattern.compile("href=\"(gamebase://login\\?token=[^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // Handing the link to the web view client stands in for following it. The client claims
        // the URL and finishes the activity with a result.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
        assertTrue(web.isFinishing());

        // Forwards the result code and intent that the finished web activity set, as the system
        // would.
        Gamebase.onActivityResult(started.requestCode, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertNotNull(result.data().getUserId());
        assertEquals("appleid", Gamebase.getLastLoggedInProvider());
        assertEquals("sign_in_with_apple_js", lastRequest("idPLogin").payload.getJSONObject("idPInfo").getString("subCode"));
    }

    @Test
    public void aCanceledSignInEndsTheLoginAndABusyLoginIsRefused() throws Exception {
        final Result<AuthToken> google = new Result<>();
        // setUp cleared the Google account, so this sign-in cannot return one.
        Gamebase.login(activity, "google", google.callback());
        final ShadowActivity.IntentForResult signIn = awaitStarted();

        final Result<AuthToken> busy = new Result<>();
        Gamebase.login(activity, "guest", busy.callback());
        // While the Google screen is still open, another login is refused at once and the first
        // login keeps running.
        assertEquals(3010, busy.code());

        // no account was put in: the sign-in screen is canceled
        Gamebase.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, signIn.intent);
        // The canceled screen ends the Google login with an error and leaves no user.
        assertEquals(3001, google.code());
        assertNull(Gamebase.getUserID());
        // A guest login now succeeds, which shows the cancel released auth.
        assertNotNull(login("guest").getUserId());
    }

    @Test
    public void aCanceledSignInForAMappingAnswersItsErrorAndFreesAuth() throws Exception {
        // Mapping needs a logged-in user, so the guest login comes first.
        login("guest");
        final Result<AuthToken> canceled = new Result<>();
        Gamebase.addMapping(activity, "google", canceled.callback());
        final ShadowActivity.IntentForResult signIn = awaitStarted();
        Gamebase.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, signIn.intent);
        assertEquals(3001, canceled.code());

        // The second mapping only opens its screen if the canceled one freed auth.
        GoogleSignIn.setAccount(new GoogleSignInAccount("google-user-4", "d@example.com", "Dan", "code-dan"));
        final Result<AuthToken> mapped = new Result<>();
        Gamebase.addMapping(activity, "google", mapped.callback());
        final ShadowActivity.IntentForResult again = awaitStarted();
        Gamebase.onActivityResult(again.requestCode, Activity.RESULT_OK, again.intent);
        // Mapped IdPs are listed in the order they were added.
        assertEquals(Arrays.asList("guest", "google"), mapped.data().getAuthMappingInfoKeyList());
    }

    @Test
    public void credentialLoginNeedsTheProvidersConfiguration() throws Exception {
        // Facebook is configured in setUp, so a credential login for it succeeds without any
        // screen.
        final AuthToken token = login(credential("facebook", "access_token", "facebook-token-2"));
        assertEquals(Collections.singletonList("facebook"), token.getAuthMappingInfoKeyList());
        assertEquals("facebook", Gamebase.getLastLoggedInProvider());
        logout();

        final Result<AuthToken> unknown = new Result<>();
        Gamebase.login(activity, credential("line", "access_token", "line-token"), unknown.callback());
        // line has no entry in the launching idpInfo, so the credential login is refused.
        assertEquals(3202, unknown.code());

        // nor is it mapped, and auth is left free
        login("guest");
        final Result<AuthToken> mapping = new Result<>();
        // The regular and the forced mapping refuse the unconfigured provider with the same code
        // as login.
        Gamebase.addMapping(activity, credential("line", "access_token", "line-token"), mapping.callback());
        assertEquals(3202, mapping.code());
        final Result<AuthToken> forced = new Result<>();
        Gamebase.addMappingForcibly(activity, credential("line", "access_token", "line-token"), "key", forced.callback());
        assertEquals(3202, forced.code());
    }

    @Test
    public void withdrawDeletesTheUserAndTemporaryWithdrawalCanBeCanceled() throws Exception {
        final String userId = login("guest").getUserId();

        final Result<TemporaryWithdrawalInfo> requested = new Result<>();
        Gamebase.TemporaryWithdrawal.requestWithdrawal(activity, requested.callback());
        // The grace period date is compared with the current time in milliseconds and must lie
        // ahead of it.
        assertTrue(requested.data().getGracePeriodDate() > System.currentTimeMillis());
        final Result<Void> canceled = new Result<>();
        // Canceling the withdrawal answers without an error while the user stays logged in, so the
        // immediate withdrawal below can run.
        Gamebase.TemporaryWithdrawal.cancelWithdrawal(activity, canceled.plain());
        canceled.data();

        final Result<Void> withdrawn = new Result<>();
        Gamebase.TemporaryWithdrawal.withdrawImmediately(activity, withdrawn.plain());
        withdrawn.data();
        assertNull(Gamebase.getUserID());
        // The gateway no longer holds the user, so the device's next guest login cannot resolve to
        // the old id.
        assertFalse(gateway.auth.hasUser(userId));

        // the device's guest account is a new user now
        assertNotEquals(userId, login("guest").getUserId());
    }

    @Test
    public void mappingAddsAndRemovesIdPsAndAConflictGivesATicket() throws Exception {
        // another user owns this Facebook account
        final String owner = login(credential("facebook", "access_token", "facebook-token-3")).getUserId();
        // Logging out frees the session so the guest login makes a second, different user.
        logout();
        final String userId = login("guest").getUserId();

        GoogleSignIn.setAccount(new GoogleSignInAccount("google-user-2", "b@example.com", "Bob", "code-bob"));
        final Result<AuthToken> google = new Result<>();
        Gamebase.addMapping(activity, "google", google.callback());
        final ShadowActivity.IntentForResult signIn = awaitStarted();
        Gamebase.onActivityResult(signIn.requestCode, Activity.RESULT_OK, signIn.intent);
        // Adding a mapping keeps the current user id and only extends the mapping list.
        assertEquals(userId, google.data().getUserId());
        assertEquals(Arrays.asList("guest", "google"), Gamebase.getAuthMappingList());

        final Result<Void> removed = new Result<>();
        Gamebase.removeMapping(activity, "google", removed.plain());
        removed.data();
        assertEquals(Collections.singletonList("guest"), Gamebase.getAuthMappingList());

        final Result<AuthToken> conflict = new Result<>();
        // The same Facebook token that created the owner above now conflicts with the guest user.
        Gamebase.addMapping(activity, credential("facebook", "access_token", "facebook-token-3"), conflict.callback());
        // The raw exception is read from the queue because data() would fail the test and code()
        // would drop the exception that the ticket is built from.
        final GamebaseException error = (GamebaseException) conflict.await()[1];
        assertEquals(AuthGatewayHandlers.ALREADY_MAPPED_TO_OTHER_MEMBER, error.getCode());
        final ForcingMappingTicket ticket = ForcingMappingTicket.from(error);
        // The ticket carries the id of the user that already owns the account.
        assertEquals(owner, ticket.mappedUserId);

        final Result<AuthToken> forced = new Result<>();
        // Forcing with the ticket moves the Facebook account to the current user without changing
        // who is logged in.
        Gamebase.addMappingForcibly(activity, ticket, forced.callback());
        assertEquals(Arrays.asList("guest", "facebook"), forced.data().getAuthMappingInfoKeyList());
        assertEquals(userId, Gamebase.getUserID());
    }

    @Test
    public void aMappingConflictCanBeSettledWithTheKeyOrByChangingLogin() throws Exception {
        final String owner = login(credential("facebook", "access_token", "facebook-token-4")).getUserId();
        logout();
        final String userId = login("guest").getUserId();
        final Map<String, Object> facebook = credential("facebook", "access_token", "facebook-token-4");

        Result<AuthToken> conflict = new Result<>();
        Gamebase.addMapping(activity, facebook, conflict.callback());
        // The ticket is taken from the conflict's error and is used for changeLogin below.
        ForcingMappingTicket ticket = ForcingMappingTicket.from((GamebaseException) conflict.await()[1]);
        // after the conflict, mapping the IdP of the current login still answers and leaves auth free
        final Result<AuthToken> same = new Result<>();
        Gamebase.addMapping(activity, "guest", same.callback());
        // Asking to map the current login's IdP answers with its own error instead of hanging or
        // being refused as busy.
        assertEquals(AuthGatewayHandlers.ALREADY_MAPPED_IDP, same.code());
        final Result<AuthToken> changed = new Result<>();
        // Changing login with the ticket switches the session to the account's owner.
        Gamebase.changeLogin(activity, ticket, changed.callback());
        assertEquals(owner, changed.data().getUserId());
        assertEquals(owner, Gamebase.getUserID());

        // back as the guest user, the key with the credential takes the Facebook account over
        logout();
        // Logging in as guest again brings back the original user, since the device's guest key is
        // unchanged.
        assertEquals(userId, login("guest").getUserId());
        conflict = new Result<>();
        Gamebase.addMapping(activity, facebook, conflict.callback());
        // A fresh conflict gives a fresh ticket. Only its forcing key is used from here on.
        ticket = ForcingMappingTicket.from((GamebaseException) conflict.await()[1]);
        // a forced mapping of the current login's IdP after a conflict answers too (here: no such key)
        final Result<AuthToken> sameForced = new Result<>();
        Gamebase.addMappingForcibly(activity, "guest", "no-such-key", sameForced.callback());
        // Only checks that some error answered. The key given is not a real forcing key.
        assertNotNull(sameForced.await()[1]);
        final Result<AuthToken> forced = new Result<>();
        // The key plus the same credential forces the mapping in one call with no screen.
        Gamebase.addMappingForcibly(activity, facebook, ticket.forcingMappingKey, forced.callback());
        assertEquals(Arrays.asList("guest", "facebook"), forced.data().getAuthMappingInfoKeyList());

        // and the key with an IdP login
        GoogleSignIn.setAccount(new GoogleSignInAccount("google-user-3", "c@example.com", "Carol", "code-carol"));
        logout();
        // A credential login with Carol's authorization code makes another user own that Google
        // account.
        login(credential("google", "authorization_code", "code-carol"));
        logout();
        login("guest");
        final Result<AuthToken> googleConflict = new Result<>();
        // Mapping the same Google credential for the guest user conflicts and yields a key.
        Gamebase.addMapping(activity, credential("google", "authorization_code", "code-carol"), googleConflict.callback());
        ticket = ForcingMappingTicket.from((GamebaseException) googleConflict.await()[1]);
        final Result<AuthToken> forcedWithLogin = new Result<>();
        // Forcing by IdP name with the key opens the Google sign-in screen. The account set
        // earlier answers it, and the mapping then grows to three IdPs.
        Gamebase.addMappingForcibly(activity, "google", ticket.forcingMappingKey, forcedWithLogin.callback());
        final ShadowActivity.IntentForResult signIn = awaitStarted();
        Gamebase.onActivityResult(signIn.requestCode, Activity.RESULT_OK, signIn.intent);
        assertEquals(Arrays.asList("guest", "facebook", "google"), forcedWithLogin.data().getAuthMappingInfoKeyList());
    }

    @Test
    public void transferAccountMovesTheGuestUserToAnotherDevice() throws Exception {
        final String userId = login("guest").getUserId();

        final Result<TransferAccountInfo> issued = new Result<>();
        // The issued account is then queried, and both must carry the same account id.
        Gamebase.issueTransferAccount(issued.callback());
        final TransferAccountInfo account = issued.data();
        final Result<TransferAccountInfo> queried = new Result<>();
        Gamebase.queryTransferAccount(queried.callback());
        assertEquals(account.getAccountId(), queried.data().getAccountId());

        final Result<TransferAccountInfo> renewed = new Result<>();
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("new-password1"), renewed.callback());
        // A manual renewal sets the password given, and the answer echoes it back.
        assertEquals("new-password1", renewed.data().getAccountPassword());
        final Result<TransferAccountInfo> badPassword = new Result<>();
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("no spaces"), badPassword.callback());
        // A password containing spaces is refused with code 3.
        assertEquals(3, badPassword.code());

        // another device: a new guest key
        logout();
        // Removing the stored guest key makes this device look new, so a plain guest login would
        // now create a new user.
        com.pridalio.android.gamebase.base.PreferencesUtil.remove("guest_uuid");
        final Result<AuthToken> transferred = new Result<>();
        // The transfer restores the original user under the guest IdP.
        Gamebase.transferAccountWithIdPLogin(account.getAccountId(), "new-password1", transferred.callback());
        assertEquals(userId, transferred.data().getUserId());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());

        // not while logged in with another IdP
        logout();
        login(credential("facebook", "access_token", "facebook-token-5"));
        final Result<AuthToken> refused = new Result<>();
        Gamebase.transferAccountWithIdPLogin(account.getAccountId(), "new-password1", refused.callback());
        // With a Facebook session in place, the transfer is refused with code 9.
        assertEquals(9, refused.code());
    }

    @Test
    public void aBannedUserGetsErrorSevenAndTheBanPopupWithItsDetailPage() throws Exception {
        final String userId = login("guest").getUserId();
        logout();
        // The ban is placed on the gateway after logout, so the next login meets it.
        gateway.auth.ban(userId, "PERMANENT", "cheating");

        final Result<AuthToken> plain = new Result<>();
        Gamebase.login(activity, "guest", plain.callback());
        // With popups off, the banned login answers its error directly, and the ban details stay
        // readable afterwards.
        assertEquals(AuthGatewayHandlers.BANNED, plain.code());
        final BanInfo banInfo = Gamebase.getBanInfo();
        assertEquals(userId, banInfo.userId);
        assertEquals("cheating", banInfo.message);
        assertNull(Gamebase.getUserID());

        // Initializing again with popups on turns on the ban popup.
        initialize(true);
        final Result<AuthToken> result = new Result<>();
        Gamebase.login(activity, "guest", result.callback());
        final AlertDialog popup = awaitDialog(null);
        // The callback is held while the popup is up.
        assertTrue(result.queue.isEmpty());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ShadowActivity.IntentForResult detail = awaitStarted();
        // The positive button opens the ban detail page under request code 38293.
        assertEquals(38293, detail.requestCode);

        // the detail page asks for the ban through its gamebase://getBanInfo link
        final WebView page = new WebView(activity);
        // The protocol handler from the detail page's intent takes the getBanInfo link. It
        // evaluates JavaScript on the page that names the callback and carries the banned user's
        // id.
        assertTrue(new WebViewIntent(detail.intent).getProtocolHandler()
                .handle(activity, page, "gamebase://getBanInfo?callback=setBanInfo"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(userId));

        // closing the page shows the popup again; closing the popup ends the login
        Gamebase.onActivityResult(38293, Activity.RESULT_OK, null);
        // Answering the detail page's result brings up a new popup instance, so the earlier one is
        // passed in order to skip it.
        final AlertDialog again = awaitDialog(popup);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only the negative button ends the login, with the banned code.
        assertEquals(AuthGatewayHandlers.BANNED, result.code());
    }
}
