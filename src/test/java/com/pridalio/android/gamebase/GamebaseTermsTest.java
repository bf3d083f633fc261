/*
 * Tests Gamebase.Terms on top of GamebaseViewTestBase: querying the current terms, showing the
 * terms page and agreeing through a link on it, and agreeing before any user is logged in.
 * GamebaseCoreTest.Result hands back the callback's arguments as an array, with data at index 0
 * and the error at index 1. The expected numbers come from the ViewGatewayHandlers constants.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;
import com.pridalio.server.ViewGatewayHandlers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The terms of service through Gamebase.Terms, against the gateway's terms APIs. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseTermsTest extends GamebaseViewTestBase {

    @Test
    public void queryTermsAnswersTheCurrentTerms() throws Exception {
        final GamebaseCoreTest.Result<GamebaseQueryTermsResult> result = new GamebaseCoreTest.Result<>();
        Gamebase.Terms.queryTerms(activity, result.callback());

        final GamebaseQueryTermsResult terms = (GamebaseQueryTermsResult) result.await()[0];
        assertEquals(ViewGatewayHandlers.TERMS_SEQ, terms.getTermsSeq());
        assertEquals(ViewGatewayHandlers.TERMS_VERSION, terms.getTermsVersion());
        // The gateway serves two contents and marks the first as required.
        assertEquals(2, terms.getContents().size());
        assertTrue(terms.getContents().get(0).getRequired());
    }

    @Test
    public void showTermsViewHandsBackTheAgreementOfThePage() throws Exception {
        final GamebaseCoreTest.Result<GamebaseDataContainer> result = new GamebaseCoreTest.Result<>();
        // Forced, so the page opens regardless of any agreement already stored.
        Gamebase.Terms.showTermsView(activity, GamebaseTermsConfiguration.newBuilder().setForceShow(true).build(), result.callback());
        final GamebasePopupWebView view = showingWebView();
        assertTrue(Gamebase.Terms.isShowingTermsView());

        // Taps the page's agreement link; the resulting data holds the terms sequence and, for
        // each content, whether it was agreed, with the second content agreed.
        followLink(view, "gamebase://terms?agreed=");
        final Object[] agreement = result.await();
        assertNull(agreement[1]);
        final JSONObject data = new JSONObject(((GamebaseDataContainer) agreement[0]).getData());
        assertEquals(ViewGatewayHandlers.TERMS_SEQ, data.getInt("termsSeq"));
        assertTrue(data.getJSONArray("contents").getJSONObject(1).getBoolean("agreed"));
        assertClosed(view);
        assertFalse(Gamebase.Terms.isShowingTermsView());

        // agreed terms are not shown again unless forced
        final GamebaseCoreTest.Result<GamebaseDataContainer> again = new GamebaseCoreTest.Result<>();
        // No configuration this time, so nothing is forced: the callback gets null data and the
        // latest dialog is still the closed view, so no new page opened.
        Gamebase.Terms.showTermsView(activity, again.callback());
        assertNull(again.await()[0]);
        assertEquals(view, ShadowDialog.getLatestDialog());
    }

    @Test
    public void termsUpdatedBeforeLoginAreSentAfterLogin() throws Exception {
        final List<GamebaseException> errors = new CopyOnWriteArrayList<>();
        // Content 1 is agreed and content 2 is not, while no user is logged in yet.
        Gamebase.Terms.updateTerms(activity, new GamebaseUpdateTermsConfiguration(ViewGatewayHandlers.TERMS_SEQ,
                ViewGatewayHandlers.TERMS_VERSION, Arrays.asList(new GamebaseTermsContent(1, true), new GamebaseTermsContent(2, false))),
                errors::add);
        waitFor(() -> errors.size() == 1);
        // The callback reports success with a null error even though the gateway has recorded no
        // agreement yet.
        assertNull(errors.get(0));
        assertTrue(views.termsAgreements.isEmpty());

        final GamebaseCoreTest.Result<AuthToken> login = new GamebaseCoreTest.Result<>();
        Gamebase.login(activity, "guest", login.callback());
        final AuthToken token = (AuthToken) login.await()[0];
        assertNotNull(token);

        // After the guest login the agreement is sent without a further call; the test waits until
        // the gateway records it under the new user id.
        waitFor(() -> views.termsAgreements.containsKey(token.getUserId()));
        assertEquals(1, views.termsAgreements.get(token.getUserId()).getInt("termsSeq"));
    }
}
