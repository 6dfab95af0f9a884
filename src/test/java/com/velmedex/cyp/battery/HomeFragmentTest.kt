/*
 * Exercises the home page: its battery readout and the low-power events it posts on EventBus. It
 * also covers the six quick controls, which change host settings and persist their state, and the
 * permission dialogs shown when write-settings or usage access is missing. The links to the tips
 * and optimize screens are checked too. Host state is set through Robolectric shadows before
 * MainActivity starts, and results are read back through HostTest helpers.
 */
package com.velmedex.cyp.battery

import android.app.AppOpsManager
import android.bluetooth.BluetoothAdapter
import android.media.AudioManager
import android.os.Process
import android.provider.Settings
import android.view.ViewGroup
import android.widget.TextView
import com.velmedex.cyp.battery.act.BatteryTipsActivity
import com.velmedex.cyp.battery.act.OptimizeActivity
import com.velmedex.cyp.battery.event.LowPowerEvent
import com.velmedex.cyp.battery.fragment.HomeFragment
import com.velmedex.cyp.battery.utils.isBluetoothOpen
import com.velmedex.cyp.battery.widget.CommandDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter

class HomeFragmentTest : HostTest() {
    /**
     * Collects the isLow flag of every LowPowerEvent, in the order they are posted.
     */
    class LowPowerEvents {
        val received = ArrayList<Boolean>()

        @Subscribe
        fun onEvent(event: LowPowerEvent) {
            received += event.isLow
        }
    }

    @Test
    fun batteryBroadcastFillsTheReadoutAndPostsLowPowerEvents() {
        val home = startMain().page<HomeFragment>()
        val events = LowPowerEvents()
        // Registered only around the two broadcasts and unregistered in finally, so a failing send
        // leaves no subscriber behind.
        EventBus.getDefault().register(events)
        try {
            sendBattery(57)
            sendBattery(20)
        } finally {
            EventBus.getDefault().unregister(events)
        }
        // Voltage 3850 mV shows as 3.9V and temperature 315 as 31.5℃. The readout reflects the
        // last broadcast, 20%.
        assertEquals(listOf("20%", "20%", "31.5℃", "3.9V", "健康", "预估时长2h58m"),
                listOf(R.id.tvHomeEnergy, R.id.tvPercent, R.id.tvTemperature, R.id.tvVoltage, R.id.tvHealth, R.id.tvRemainTime)
                        .map { home.text(it) })
        // One event per broadcast: 57% posts not low, and 20% posts low.
        assertEquals(listOf(false, true), events.received)
    }

    @Test
    fun quickControlsChangeTheirSettingsAndAreRestoredFromStorage() {
        // Vibrate mode and Wi-Fi off give the sound and Wi-Fi taps something to switch on.
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        wifi.isWifiEnabled = false
        val home = startMain().page<HomeFragment>()

        // Each tap advances one control by a step, and the toast is captured before the next tap.
        val toasts = controlButtons.map { home.tap(it); toast() }
        assertEquals(listOf("亮度：0%", "熄屏：1分钟", "声音：开", "触控反馈：开", "wifi：开", "蓝牙：开"), toasts)
        // Brightness step 1 writes manual mode with value 1, although its toast says 0%. Step 1 of
        // the screen-off time is 60000 ms.
        assertEquals(listOf(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 1, 60000, AudioManager.RINGER_MODE_NORMAL, true, true, 1), hostSettings())
        // The stored brightness and screen-off steps go from 0 to 1, and all four toggles are
        // stored as on.
        assertEquals(listOf(1, 1, true, true, true, true), storedControls())
        val icons = listOf(R.mipmap.home_controll_brightness_0, R.mipmap.home_controll_screen_time_1m,
                R.mipmap.home_controll_voice_open, R.mipmap.home_controll_touch_open,
                R.mipmap.home_controll_wifi_open, R.mipmap.home_controll_bluetooth_open)
        assertEquals(icons, controlIcons.map { home.image(it) })
        // A freshly started MainActivity reads the same icons back from storage.
        assertEquals(icons, controlIcons.map { startMain().page<HomeFragment>().image(it) })
    }

    @Test
    fun withoutWriteSettingsAccessTheControlsAskForItInstead() {
        allowWriteSettings(false)
        val main = startMain()
        val home = main.page<HomeFragment>()
        // These three controls need write-settings access. Each tap opens a CommandDialog instead
        // and stores nothing.
        for (id in listOf(R.id.btnBrightness, R.id.btnCloseTime, R.id.btnTouchBack)) home.tap(id)
        assertEquals(listOf(0, 0, false), storedControls().let { listOf(it[0], it[1], it[3]) })
        // Cancelling the oldest dialog leaves the other two open and starts nothing.
        main.supportFragmentManager.fragments.filterIsInstance<CommandDialog>().first().view!!.tap(R.id.btnCancel)
        assertEquals(2, main.supportFragmentManager.fragments.filterIsInstance<CommandDialog>().size)
        assertNull(shadowOf(main).nextStartedActivity)
        // The command of the newest dialog opens the system's write-settings page for this
        // package.
        val dialog = main.tapCommand("修改系统设置需要开启相关权限，快去开启吧")!!
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, dialog.action)
        assertEquals("package:com.battery.detection", dialog.dataString)
    }

    @Test
    fun bluetoothTapWhileTheAdapterIsTurningOrMissingKeepsTheOldState() {
        // While the adapter is turning on, a tap is a no-op whether Bluetooth is reported as
        // supported or not: no toast, a closed icon and nothing stored.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_TURNING_ON)
        val home = startMain().page<HomeFragment>()
        for (supported in listOf(true, false)) {
            ShadowBluetoothAdapter.setIsBluetoothSupported(supported)
            home.tap(R.id.btnBlueTooth)
            assertNull(toast())
            assertEquals(R.mipmap.home_controll_bluetooth_close, home.image(R.id.imgBlueTooth))
            assertFalse(app.isBluetoothOpen())
        }
    }

    @Test
    fun batteryTipsOpenTheTipsScreen() {
        val main = startMain()
        main.page<HomeFragment>().tap(R.id.batterTips)
        // The intent the fragment started is launched as a real activity so its content can be
        // checked.
        val tips = start(BatteryTipsActivity::class.java, shadowOf(main).nextStartedActivity)
        val window = tips.window.decorView
        assertEquals("电池小贴士", window.text(R.id.tvTitle))
        // The tips text is the first child of the container's first child.
        val tipsText = (window.findViewById<ViewGroup>(R.id.container)!!.getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        assertTrue(tipsText.text.startsWith("1. 不要等电量完全耗尽再充电"))
        window.tap(R.id.btnBack)
        assertTrue(tips.isFinishing)
    }

    @Test
    fun optimizeAsksForUsageAccessOrOpensTheOptimizeScreen() {
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // With usage-stats access ignored, the tap shows a dialog whose command opens the usage
        // access settings. Once access is allowed, the same tap opens OptimizeActivity directly.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val main = startMain()
        main.page<HomeFragment>().tap(R.id.btnOptimize)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, main.tapCommand("耗电优化需要开启查看系统进程权限，快去开启吧！")!!.action)

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        main.page<HomeFragment>().tap(R.id.btnOptimize)
        assertEquals(OptimizeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
