/*
 * Issues short-term tickets through the three ticket functions over the GamebaseWebSocket, first
 * without any user and then for a logged-in guest. setUp starts a gateway, initializes Gamebase
 * with a configuration built against its URL and waits for the launching info; tearDown only stops
 * the gateway. Each ticket call returns a pair of the ticket and an error.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.os.Looper
import com.pridalio.android.gamebase.PurchaseApi.IssueShortTermTicketWithoutLoginRequest
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.auth.ticket.issueTicketWithInfo
import com.pridalio.android.gamebase.auth.ticket.issueTicketWithRequest
import com.pridalio.android.gamebase.auth.ticket.issueTicketWithSession
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.server.AuthGatewayHandlers
import com.pridalio.server.GatewayServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Short-term tickets from the gateway stand-in, with and without a login. */
@RunWith(RobolectricTestRunner::class)
class GamebaseTicketTest {
    private lateinit var gateway: GatewayServer
    private lateinit var activity: Activity

    /**
     * Turns a GamebaseDataCallback into a return value: it idles the main looper and polls the
     * queue up to 200 times for 50 ms each, roughly 10 s in all. It then asserts that the error is
     * null and returns the data, or fails with "no callback".
     */
    private fun <T> await(call: (GamebaseDataCallback<T>) -> Unit): T? {
        val queue = LinkedBlockingQueue<Pair<T?, Any?>>()
        call(GamebaseDataCallback { data, error -> queue.add(Pair(data, error)) })
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            queue.poll(50, TimeUnit.MILLISECONDS)?.let {
                assertNull(it.second)
                return it.first
            }
        }
        throw AssertionError("no callback")
    }

    @Before
    fun setUp() {
        gateway = GatewayServer().startAndWait()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Robolectric.setupContentProvider(GamebaseInitProvider::class.java)
        // An anonymous subclass of the builder sets mServerUrl in its init block so that requests
        // go to the gateway.
        val configuration = object : GamebaseConfiguration.Builder("gamebase-test-app", "1.0.0") {
            init {
                mServerUrl = gateway.url
            }
        }.setStoreCode("GG").build()
        await<LaunchingInfo> { Gamebase.initialize(activity, configuration, it) }
    }

    @After
    fun tearDown() {
        gateway.stop()
    }

    @Test
    fun ticketsAreIssuedWithTheSessionOrWithoutLogin() = runBlocking {
        val socket = GamebaseWebSocket.getInstance()
        // Asks for 600 for the user nobody; the gateway's recorded request below carries expiresIn
        // 300 instead.
        val request = ShortTermsTicketRequestInfo("nobody", "openContact", 600)

        val withoutLogin = issueTicketWithSession(socket, request)
        assertNotNull(withoutLogin.first)
        // The explicit without-login request also yields a ticket, and it is the last request the
        // gateway recorded.
        assertNotNull(issueTicketWithRequest(socket, request, IssueShortTermTicketWithoutLoginRequest(request)).first)
        assertEquals(300, gateway.requests.last().parameters.getInt("expiresIn"))

        // the login request needs a logged-in user's token
        assertEquals(AuthGatewayHandlers.INVALID_TOKEN, issueTicketWithInfo(socket, request).second?.code)
        // issueTicketWithInfo succeeds only after this guest login, here for the logged-in user's
        // own id with 60.
        val userId = await<AuthToken> { Gamebase.login(activity, "guest", it) }!!.userId!!
        val withLogin = issueTicketWithInfo(socket, ShortTermsTicketRequestInfo(userId, "openContact", 60))
        assertNull(withLogin.second)
        assertNotNull(withLogin.first)
    }
}
