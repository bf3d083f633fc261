package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Image notices from the gateway's image notice info, through Gamebase.ImageNotice. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseImageNoticeTest extends GamebaseViewTestBase {
    /** Pages never finish loading under Robolectric: only the timeout test lets its notice time out. */
    private static final ImageNoticeConfiguration PATIENT = ImageNoticeConfiguration.newBuilder().setTimeout(60_000).build();
    /**
     * Each close callback's error in arrival order; a null entry is a close without error.
     */
    private final List<GamebaseException> closes = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the event string of each event callback; the exception argument is dropped.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Every call shares the same two lists, so a second show appends to them rather than starting
     * fresh.
     */
    private void show(ImageNoticeConfiguration configuration) {
        Gamebase.ImageNotice.showImageNotices(activity, configuration, closes::add, (event, e) -> events.add(event));
    }

    /**
     * Returns the first close ever recorded, not the latest, which is why a test that shows twice
     * clears closes in between.
     */
    private GamebaseException awaitClose() {
        waitFor(() -> !closes.isEmpty());
        return closes.get(0);
    }

    @Test
    public void popupNoticesShowEachPageInTurnAndOpenTheirUrl() throws Exception {
        views.setImageNotices("POPUP", "openUrl", pages.getBaseUrl() + "/community", 1, 2);
        show(PATIENT);

        final GamebasePopupWebView first = showingWebView();
        assertEquals(pages.getBaseUrl() + "/imagenotice/popup?id=1&orientation=portrait", loadedUrl(first));
        assertTrue(followLink(first, "gamebase://imagenotice?action=click"));
        final GamebasePopupWebView clicked = showingWebView();
        assertEquals(pages.getBaseUrl() + "/community", loadedUrl(clicked));
        clicked.dismiss();

        // Dismissing the first page moves on to page 2; closes stays empty until the last page is
        // dismissed.
        assertTrue(followLink(first, "gamebase://dismiss"));
        assertClosed(first);
        // Waits for a dialog newer than the clicked view, so the view taken next is the second
        // page and not the dismissed one.
        waitFor(() -> ShadowDialog.getLatestDialog() != clicked);
        final GamebasePopupWebView second = showingWebView();
        assertEquals(pages.getBaseUrl() + "/imagenotice/popup?id=2&orientation=portrait", loadedUrl(second));
        assertTrue(closes.isEmpty());

        followLink(second, "gamebase://dismiss");
        assertNull(awaitClose());
    }

    @Test
    public void aCustomSchemeClickReachesTheEventCallbackAndCloses() throws Exception {
        // PATIENT does not change auto close by custom scheme, and this notice closes after
        // passing its link to the event callback.
        views.setImageNotices("POPUP", "custom", "mygame://event?id=7", 7);
        show(PATIENT);

        followLink(showingWebView(), "gamebase://imagenotice?action=click");
        assertEquals("mygame://event?id=7", events.get(0));
        assertNull(awaitClose());
    }

    @Test
    public void aClickLinkThatIsNoIntentUriLeavesTheNoticeShowing() throws Exception {
        views.setImageNotices("POPUP", "openUrl", "intent:#Intent;X.key=value;end", 8);
        show(PATIENT);
        final GamebasePopupWebView view = showingWebView();
        assertTrue(followLink(view, "gamebase://imagenotice?action=click"));
        assertTrue(view.isShowing());

        followLink(view, "gamebase://dismiss");
        assertNull(awaitClose());
    }

    @Test
    public void neverShowTodayKeepsTheNoticeAway() throws Exception {
        views.setImageNotices("POPUP", "custom", "mygame://event", 3);
        show(PATIENT);
        final GamebasePopupWebView view = showingWebView();
        // After never show today, a second show closes at once with no error, and the latest
        // dialog is still this first view, so no new view opened.
        followLink(view, "gamebase://imagenotice?action=nevershowtoday");
        assertNull(awaitClose());

        closes.clear();
        show(PATIENT);
        assertNull(awaitClose());
        assertSame(view, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPageThatDoesNotLoadInTimeClosesWithAnError() throws Exception {
        views.setImageNotices("POPUP", "custom", "mygame://event", 4);
        // A 100 ms timeout with a page that never finishes loading; the test expects code 6901 and
        // the dialog closed.
        show(ImageNoticeConfiguration.newBuilder().setTimeout(100).build());

        assertEquals(6901, awaitClose().getCode());
        assertClosed(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rollingNoticeClicksCarryThePageIdAndCloseImageNoticesClosesIt() throws Exception {
        // A rolling notice loads pages 5 and 6 together in one view, as ids=5,6 in the url.
        views.setImageNotices("ROLLING", "custom", "mygame://rolling", 5, 6);
        // With auto close by custom scheme disabled, a click fires the event but leaves the view
        // showing until closeImageNotices.
        show(ImageNoticeConfiguration.newBuilder().setTimeout(60_000).enableAutoCloseByCustomScheme(false).build());
        final GamebasePopupWebView view = showingWebView();
        assertEquals(pages.getBaseUrl() + "/imagenotice/rolling?ids=5,6&orientation=portrait", loadedUrl(view));

        followLink(view, "gamebase://imagenotice?action=click&id=6");
        assertEquals("mygame://rolling", events.get(0));
        assertTrue(view.isShowing());

        Gamebase.ImageNotice.closeImageNotices(activity);
        assertNull(awaitClose());
        assertClosed(view);
    }

    @Test
    public void noNoticeClosesAtOnce() throws Exception {
        // No page ids, so there is nothing to show: the close callback fires without error and no
        // dialog ever appears.
        views.setImageNotices("POPUP", "custom", "mygame://event");
        show(PATIENT);
        assertNull(awaitClose());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
