/*
 * Tests the battery optimize flow: recently used apps are killed on a background thread, listed,
 * and animated away row by row before the result screen follows. A second cleaning within 20
 * seconds skips straight to the result. The result screen's quick controls start from storage and
 * wrap around. A shadow ActivityManager records killed packages and raises available memory, and
 * usage stats plus installed packages are seeded before each test.
 */
package com.velmedex.cyp.battery

import android.animation.ValueAnimator
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.bluetooth.BluetoothAdapter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import com.velmedex.cyp.battery.act.OptimizeActivity
import com.velmedex.cyp.battery.act.OptimizeResultActivity
import com.velmedex.cyp.battery.adapter.OptimizeAdapter
import com.velmedex.cyp.battery.utils.getLastOptimizeTime
import com.velmedex.cyp.battery.utils.saveBrightness
import com.velmedex.cyp.battery.utils.saveIsBluetoothOpen
import com.velmedex.cyp.battery.utils.saveIsTouchOpen
import com.velmedex.cyp.battery.utils.saveIsVoiceOpen
import com.velmedex.cyp.battery.utils.saveIsWifiOpen
import com.velmedex.cyp.battery.utils.saveLastOptimizeTime
import com.velmedex.cyp.battery.utils.saveScreenTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/**
 * Registers the killing shadow for this test class only.
 */
@Config(shadows = [OptimizeTest.FreeingActivityManager::class])
class OptimizeTest : HostTest() {
    /** The host frees 100 MB of memory for each background process that it kills. */
    @Implements(ActivityManager::class)
    class FreeingActivityManager : ShadowActivityManager() {
        @Implementation
        override fun killBackgroundProcesses(packageName: String) {
            // Available memory rises by 100 MB per kill: (n + 1) × 100 shifted left by 20 bits, so
            // after the second kill it is 300 × 2^20 bytes.
            killed += packageName
            setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = (killed.size + 1) * 100L shl 20 })
        }

        companion object {
            /**
             * Shared by all shadow instances and cleared before each test.
             */
            val killed = ArrayList<String>()
        }
    }

    @Before
    fun recentlyUsedApps() {
        // Frames wait for the clock, so the endless spinning animations do not run the clock on.
        ShadowChoreographer.setPaused(true)
        FreeingActivityManager.killed.clear()
        // The starting 100 MB, the same value the shadow formula gives with no kills.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 100L shl 20 })
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        // This app itself is installed already.
        for ((name, uid) in listOf("com.battery.detection" to 0, "com.android.chrome" to 10002,
                "com.example.music" to 10003, "com.example.system" to 1000, "com.example.notes" to 10004)) {
            // Every package except this app is installed, labelled with the last segment of its
            // name; for example, com.example.music becomes music.
            if (uid > 0) shadowOf(app.packageManager).apply {
                installPackage(PackageInfo().apply {
                    packageName = name
                    applicationInfo = ApplicationInfo().apply { packageName = name; this.uid = uid; nonLocalizedLabel = name.substringAfterLast('.') }
                })
                setApplicationIcon(name, ColorDrawable())
            }
            // Usage runs from 5 s ago to a minute ahead, so the usage window covers the current
            // time.
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    UsageStatsBuilder.newBuilder().setPackageName(name).setFirstTimeStamp(now - 5000).setLastTimeStamp(now + 60000).build())
        }
    }

    /** Starts OptimizeActivity and waits on the main looper until its cleaning thread has reported back. */
    private fun optimize(until: (OptimizeActivity) -> Boolean): OptimizeActivity {
        // Not attached to a window: no layout pass holds the looper's messages back while frames wait.
        val optimize = start(OptimizeActivity::class.java, visible = false)
        // Polls for up to five real seconds. Each pass sleeps briefly and drains the looper, so
        // results posted by the cleaning thread are handled.
        val end = System.currentTimeMillis() + 5000
        while (!until(optimize)) {
            assertTrue("the cleaning thread did not report back", System.currentTimeMillis() < end)
            Thread.sleep(5)
            idle()
        }
        return optimize
    }

    private fun OptimizeActivity.rows() = (findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as OptimizeAdapter).data

    @Test
    fun optimizeKillsRecentAppsAnimatesTheListAwayAndOpensTheResult() {
        val optimize = optimize { it.rows().isNotEmpty() }
        assertEquals("耗电优化", optimize.window.decorView.text(R.id.tvTitle))
        // Exactly these two packages are killed; this app, the uid 1000 package and the remaining
        // installed one are not.
        assertEquals(setOf("com.example.music", "com.example.notes"), FreeingActivityManager.killed.toSet())
        assertEquals(setOf("music", "notes"), optimize.rows().map { it.appName }.toSet())
        val second = optimize.rows()[1]
        // Two animators are running, and with frames paused they advance only as idle moves the
        // clock.
        assertEquals(2, ValueAnimator.getCurrentAnimationsCount())
        // Timeline: by 800 ms the first row is gone, by 1340 ms the list is empty, and by 1880 ms
        // the result screen has started and this one is finishing.
        idle(800)
        assertEquals(listOf(second), optimize.rows())
        idle(540)
        assertTrue(optimize.rows().isEmpty())
        assertFalse(optimize.isFinishing)
        idle(540)
        assertEquals(OptimizeResultActivity::class.java.name, shadowOf(optimize).nextStartedActivity.component!!.className)
        assertTrue(optimize.isFinishing)
        // The time of this cleaning is saved.
        assertTrue(System.currentTimeMillis() - app.getLastOptimizeTime() < 5000)
    }

    @Test
    fun optimizeGoesStraightToTheResultWithin20sOfTheLastCleaning() {
        // A cleaning saved just now falls inside the 20-second window.
        val last = System.currentTimeMillis()
        app.saveLastOptimizeTime(last)
        val optimize = optimize { it.isFinishing }
        // Apps are still killed, but no rows are shown and the saved time is not replaced.
        assertEquals(2, FreeingActivityManager.killed.size)
        assertTrue(optimize.rows().isEmpty())
        assertEquals(OptimizeResultActivity::class.java.name, shadowOf(optimize).nextStartedActivity.component!!.className)
        assertEquals(last, app.getLastOptimizeTime())
    }

    @Test
    fun resultControlsStartFromStorageAndWrapAround() {
        // Brightness step 5 and screen-off step 2 show as 100% and 2 minutes, and one tap wraps
        // each back to step 0.
        app.saveBrightness(5)
        app.saveScreenTime(2)
        for (save in listOf(app::saveIsVoiceOpen, app::saveIsTouchOpen, app::saveIsWifiOpen, app::saveIsBluetoothOpen)) save(true)
        BluetoothAdapter.getDefaultAdapter().enable()
        val result = start(OptimizeResultActivity::class.java).window.decorView
        assertEquals("优化结果", result.text(R.id.tvTitle))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.btnBack)!!.visibility)
        assertEquals(listOf(R.mipmap.home_controll_brightness_100, R.mipmap.home_controll_screen_time_2m,
                R.mipmap.home_controll_voice_open, R.mipmap.home_controll_touch_open,
                R.mipmap.home_controll_wifi_open, R.mipmap.home_controll_bluetooth_open), controlIcons.map { result.image(it) })

        // One tap each: brightness wraps to auto, screen-off wraps to 30 seconds, and the four
        // toggles switch off.
        val toasts = controlButtons.map { result.tap(it); toast() }
        assertEquals(listOf("亮度：自动", "熄屏：30秒", "声音：关", "触控反馈：关", "wifi：关", "蓝牙：关"), toasts)
        assertEquals(listOf(R.mipmap.home_controll_brightness_auto, R.mipmap.home_controll_screen_time_30,
                R.mipmap.home_controll_voice_close, R.mipmap.home_controll_touch_close,
                R.mipmap.home_controll_wifi_close, R.mipmap.home_controll_bluetooth_close), controlIcons.map { result.image(it) })
        // With sound off, the host's ringer is on vibrate; automatic brightness leaves the
        // brightness value unwritten.
        assertEquals(listOf(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, -1, 30000, AudioManager.RINGER_MODE_VIBRATE, false, false, 0), hostSettings())
        assertEquals(listOf(0, 0, false, false, false, false), storedControls())
    }
}
