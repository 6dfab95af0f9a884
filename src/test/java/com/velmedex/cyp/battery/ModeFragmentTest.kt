/*
 * Covers the mode page. Choosing one of four power modes applies its settings to the host, marks
 * its indicator and persists it. The detail dialog shows a mode and applies it only on
 * confirmation. Low-battery auto saving switches to long standby and asks before another mode
 * replaces it. Modes are numbered 5 to 8 in indicator order, and checks read host settings and
 * storage through HostTest.
 */
package com.velmedex.cyp.battery

import android.bluetooth.BluetoothAdapter
import android.media.AudioManager
import android.provider.Settings
import com.velmedex.cyp.battery.act.MainActivity
import com.velmedex.cyp.battery.fragment.ModeFragment
import com.velmedex.cyp.battery.utils.getMode
import com.velmedex.cyp.battery.utils.isAutoMode
import com.velmedex.cyp.battery.widget.ListDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ModeFragmentTest : HostTest() {
    /**
     * Indicator order intel, long, sleep, init matches modes 5, 6, 7 and 8.
     */
    private val indicators = listOf(R.id.imgIntel, R.id.imgLong, R.id.imgSleep, R.id.imgInit)

    /** The mode whose indicator is chosen, 5 to 8, after checking that it is the only one. */
    private fun android.view.View.chosenMode(): Int {
        val chosen = indicators.filter { image(it) == R.mipmap.mode_choose }
        assertEquals(1, chosen.size)
        return 5 + indicators.indexOf(chosen[0])
    }

    @Test
    fun choosingAModeAppliesItsSettingsMarksItAndIsRestoredOnTheNextStart() {
        // Host state is set apart from what the intel mode writes, so each applied setting shows a
        // change.
        BluetoothAdapter.getDefaultAdapter().enable()
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        wifi.isWifiEnabled = false
        val mode = startMain().page<ModeFragment>()
        assertEquals(8, mode.chosenMode())
        mode.tap(R.id.rbIntel)
        assertEquals("开启智能省电模式", toast())
        assertEquals(5, mode.chosenMode())
        assertEquals(5, app.getMode())
        // Brightness stays -1, never written, because the mode uses automatic brightness. The
        // timeout is 30000 ms, and Bluetooth and Wi-Fi are off.
        assertEquals(listOf(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, -1, 30000, AudioManager.RINGER_MODE_NORMAL, false, false, 0), hostSettings())
        // A new MainActivity restores mode 5 from storage.
        assertEquals(5, startMain().page<ModeFragment>().chosenMode())

        val toasts = listOf(R.id.rbSleep, R.id.rbInit).map { mode.tap(it); toast() }
        assertEquals(listOf("开启睡眠模式", "开启初始模式"), toasts)
        // These are the settings left by the init mode, the last one tapped: 60000 ms and Wi-Fi
        // on.
        assertEquals(listOf(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, -1, 60000, AudioManager.RINGER_MODE_NORMAL, false, true, 0), hostSettings())
    }

    /**
     * The detail dialog lives in the mode page's child fragment manager.
     */
    private fun MainActivity.listDialog() = supportFragmentManager.fragments.filterIsInstance<ModeFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<ListDialog>().single().view!!

    @Test
    fun modeDetailsShowTheModeAndApplyItOnlyOnApply() {
        val main = startMain()
        val mode = main.page<ModeFragment>()
        mode.tap(R.id.btnLong)
        val dialog = main.listDialog()
        assertEquals(listOf("超长待机模式", "25%", "30s", "开", "关", "关", "关"),
                listOf(R.id.tvTitle, R.id.tvBrightness, R.id.tvCloseTime, R.id.tvVoice, R.id.tvBlueTooth, R.id.tvWifi, R.id.tvHaptic).map { dialog.text(it) })
        // Closing applies nothing: the mode stays 8 and brightness is still unwritten.
        dialog.tap(R.id.btnClose)
        assertEquals(8, mode.chosenMode())
        assertEquals(-1, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1))

        mode.tap(R.id.btnLong)
        main.listDialog().tap(R.id.btnApply)
        assertEquals("开启超长待机模式", toast())
        assertEquals(6, mode.chosenMode())
        // Applying long standby writes brightness 63, which equals 25% of 255 (63.75) with the
        // fraction dropped.
        assertEquals(listOf(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 63, 30000, AudioManager.RINGER_MODE_NORMAL, false, false, 0), hostSettings())
    }

    @Test
    fun lowBatteryAutoSavingSwitchesToLongStandbyAndAsksBeforeAnotherMode() {
        val main = startMain()
        val mode = main.page<ModeFragment>()
        mode.tap(R.id.tvOpenLow)
        assertEquals("已开启低电量自动省电", toast())
        assertEquals("开启", mode.text(R.id.tvOpenLow))
        assertTrue(mode.findViewById<android.view.View>(R.id.tvOpenLow)!!.isSelected)
        assertTrue(app.isAutoMode())

        // A 15% discharging broadcast triggers auto saving, which selects and stores mode 6.
        sendBattery(15)
        assertEquals(6, mode.chosenMode())
        assertEquals(6, app.getMode())

        // With auto saving on, a mode tap only asks. The mode changes to 5 after confirming, which
        // also turns auto saving off.
        mode.tap(R.id.rbIntel)
        assertEquals(6, mode.chosenMode())
        main.tapCommand("您已开启低电量自动省电，切换省电模式将关闭低电量自动省电，确定切换吗?", "确定")
        assertEquals(5, mode.chosenMode())
        assertEquals("关闭", mode.text(R.id.tvOpenLow))
        assertFalse(app.isAutoMode())
    }
}
