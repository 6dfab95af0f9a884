/*
 * Checks that the controller functions write the expected Android system settings, using the app
 * from HostTest. Brightness levels and the screen-off timeout are read back through
 * Settings.System, and Bluetooth switching is checked against a shadow adapter caught
 * mid-transition.
 */
package com.velmedex.cyp.battery.controller

import android.bluetooth.BluetoothAdapter
import android.provider.Settings
import com.velmedex.cyp.battery.HostTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ControllerTest : HostTest() {
    /**
     * Reads back an int system setting; Settings.System.getInt throws SettingNotFoundException
     * when the setting was never written, so a missing write fails the test.
     */
    private fun system(name: String) = Settings.System.getInt(app.contentResolver, name)

    @Test
    fun brightnessLevelsAreQuarterStepsOf255AndScreenOffFallsBackTo30s() {
        // Each level is read back straight after its own write, so the list shows what each level
        // produced, e.g. level 2 gives 63.
        val written = (1..5).map { app.setScreenLightValue(it); system(Settings.System.SCREEN_BRIGHTNESS) }
        assertEquals(listOf(1, 63, 127, 191, 255), written)
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE))
        app.setScreenOffTime(2)
        assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT))
        // Value 3 runs after value 2, so a leftover 120000 would fail this check.
        app.setScreenOffTime(3)
        assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT))
    }

    @Test
    fun bluetoothIsLeftAloneWhileItIsTurningOnOrOff() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        for (state in listOf(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_TURNING_OFF)) {
            shadowOf(adapter).setState(state)
            // setIsBlueToothOpen is asked to move the adapter the way it is already going; the
            // call must return false and leave the state untouched.
            assertFalse(setIsBlueToothOpen(state == BluetoothAdapter.STATE_TURNING_ON))
            assertEquals(state, adapter.state)
        }
    }
}
