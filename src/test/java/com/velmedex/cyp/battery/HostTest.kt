/*
 * Base of the tests: starts activities as the app does and sets the host's state (battery
 * broadcasts, write-settings access) through Robolectric. Started activities are destroyed after
 * each test, so no fragment of an earlier test stays registered on EventBus.
 */
package com.velmedex.cyp.battery

import android.app.Activity
import android.app.AppOpsManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velmedex.cyp.battery.act.MainActivity
import com.velmedex.cyp.battery.utils.getBrightness
import com.velmedex.cyp.battery.utils.getScreenTime
import com.velmedex.cyp.battery.utils.isBluetoothOpen
import com.velmedex.cyp.battery.utils.isTouchOpen
import com.velmedex.cyp.battery.utils.isVoiceOpen
import com.velmedex.cyp.battery.utils.isWifiOpen
import com.velmedex.cyp.battery.widget.CommandDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Runs every subclass under Robolectric, so each test gets a fresh application and fresh shadows.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    /**
     * Controllers of the activities started through start, in start order.
     */
    private val started = ArrayList<ActivityController<*>>()

    /**
     * Getters, so each use reads the current test's application rather than one kept from an
     * earlier test.
     */
    protected val app: Context get() = RuntimeEnvironment.getApplication()
    protected val audio: AudioManager get() = app.getSystemService(AudioManager::class.java)!!
    protected val wifi: WifiManager get() = app.getSystemService(WifiManager::class.java)!!

    @After
    fun destroyStarted() = started.reversed().forEach { it.destroy() }

    /**
     * With visible set, setup also attaches the activity to a window; otherwise only create, start
     * and resume run. The controller is recorded before either path, so it is destroyed even if a
     * lifecycle step throws.
     */
    protected fun <T : Activity> start(type: Class<T>, intent: Intent? = null, visible: Boolean = true): T =
            Robolectric.buildActivity(type, intent).also { started += it }
                    .let { if (visible) it.setup() else it.create().start().resume() }.get()

    protected fun startMain(): MainActivity = start(MainActivity::class.java)

    /**
     * single() fails unless exactly one fragment of the type is added, and the fragment's view
     * must already exist.
     */
    protected inline fun <reified T : Fragment> MainActivity.page(): View =
            supportFragmentManager.fragments.filterIsInstance<T>().single().view!!

    /**
     * Advances the main looper's clock by millis and runs whatever is due; 0 runs only what is due
     * now.
     */
    protected fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)

    protected fun sendBattery(level: Int, status: Int = BatteryManager.BATTERY_STATUS_DISCHARGING, plugged: Int = 0) {
        // Scale 100 makes level the percentage. Voltage is in millivolts and temperature in tenths
        // of a degree, so 315 means 31.5.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
                .putExtra("voltage", 3850).putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra("temperature", 315).putExtra("status", status).putExtra("plugged", plugged))
        // Delivers the broadcast to registered receivers before returning.
        idle()
    }

    /**
     * Denial uses MODE_ERRORED and allowing uses MODE_ALLOWED, for this app's uid and package
     * only.
     */
    protected fun allowWriteSettings(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
                    if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

    protected fun View.tap(id: Int) {
        // Work posted by the click runs before tap returns.
        findViewById<View>(id)!!.performClick()
        idle()
    }

    protected fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * The resource id that the shown drawable was created from.
     */
    protected fun View.image(id: Int) = shadowOf(findViewById<ImageView>(id)!!.drawable).createdFromResId

    /** Checks the message of the CommandDialog on top, taps its command and returns what that started. */
    protected fun FragmentActivity.tapCommand(message: String, command: String = "开启"): Intent? {
        // last() picks the most recently added dialog.
        val dialog = supportFragmentManager.fragments.filterIsInstance<CommandDialog>().last().view!!
        assertEquals(message, dialog.text(R.id.tvMsg))
        assertEquals(command, dialog.text(R.id.btnCommand))
        dialog.tap(R.id.btnCommand)
        // nextStartedActivity consumes the intent, and it is null when the command started
        // nothing.
        return shadowOf(this).nextStartedActivity
    }

    /** The six quick controls, brightness, screen-off time, sound, touch feedback, Wi-Fi and Bluetooth, and their icons. */
    protected val controlButtons = listOf(R.id.btnBrightness, R.id.btnCloseTime, R.id.btnVoice, R.id.btnTouchBack, R.id.btnWifi, R.id.btnBlueTooth)
    /**
     * Same order as controlButtons, so index i in one list belongs to index i in the other.
     */
    protected val controlIcons = listOf(R.id.imgBrightness, R.id.imgCloseTime, R.id.imgVoice, R.id.imgTouchBack, R.id.imgWifi, R.id.imgBlueTooth)

    /**
     * The stored steps for brightness and screen-off time, then the four stored on/off flags.
     */
    protected fun storedControls() = listOf(app.getBrightness(), app.getScreenTime(), app.isVoiceOpen(), app.isTouchOpen(),
            app.isWifiOpen(), app.isBluetoothOpen())

    /** Brightness mode and value, screen-off time, ringer, Bluetooth, Wi-Fi and touch feedback as the host has them. */
    protected fun hostSettings() = app.contentResolver.let {
        // Brightness defaults to -1, so -1 means the value was never written; the other reads have
        // no default.
        listOf(Settings.System.getInt(it, Settings.System.SCREEN_BRIGHTNESS_MODE), Settings.System.getInt(it, Settings.System.SCREEN_BRIGHTNESS, -1),
                Settings.System.getInt(it, Settings.System.SCREEN_OFF_TIMEOUT), audio.ringerMode,
                BluetoothAdapter.getDefaultAdapter().isEnabled, wifi.isWifiEnabled, Settings.System.getInt(it, Settings.System.HAPTIC_FEEDBACK_ENABLED))
    }

    /**
     * Null when no toast has been shown.
     */
    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
