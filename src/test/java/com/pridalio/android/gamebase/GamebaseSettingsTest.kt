/*
 * Checks that SettingsStaticWrapper gates launching-info updates: while it is off, an update
 * passed to GamebaseParameterErrors reaches no listener on the core event bus, and once it is on
 * again the same update arrives exactly once.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** The settings switch of the event bus that passes the launching info on. */
@RunWith(RobolectricTestRunner::class)
class GamebaseSettingsTest : GamebaseViewTestBase() {
    @Test
    fun theSettingsSwitchTurnsTheEventBusOffAndOn() {
        val updates = CopyOnWriteArrayList<LaunchingInfo>()
        GamebaseCore.getInstance().eventBus.register(LaunchingInfoUpdateListener { updates.add(it) })
        // A status with code 300 alone is enough JSON to build the LaunchingInfo that is passed
        // on.
        val info = ValueObject.fromJson("{\"status\":{\"code\":300,\"message\":\"status\"}}", LaunchingInfo::class.java)

        // The base class's @After turns the switch back on, so a failure here does not leave it
        // off for later tests.
        SettingsStaticWrapper.setEnabled(false)
        assertFalse(SettingsStaticWrapper.isEnabled)
        GamebaseParameterErrors.getInstance().onLaunchingInfoUpdate(info)
        assertTrue(updates.isEmpty())

        SettingsStaticWrapper.setEnabled(true)
        assertTrue(SettingsStaticWrapper.isEnabled)
        GamebaseParameterErrors.getInstance().onLaunchingInfoUpdate(info)
        assertEquals(listOf(info), updates)
    }
}
