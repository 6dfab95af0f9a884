/*
 * Drives the app's launch path under Robolectric. It covers the splash screen, MainActivity's
 * three-page pager with its tab bar and double-back exit, and the analytics hooks seen on an
 * activity's resume and pause. Each test builds activities through HostTest or Robolectric
 * directly. Results are read through shadows, the latest toast and the finishing flag, and
 * System.exit is caught by a temporary SecurityManager so the JVM keeps running.
 */
package com.velmedex.cyp.battery

import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.velmedex.cyp.battery.act.BatteryTipsActivity
import com.velmedex.cyp.battery.act.MainActivity
import com.velmedex.cyp.battery.act.SplashActivity
import com.velmedex.cyp.battery.fragment.ChargeFragment
import com.velmedex.cyp.battery.fragment.HomeFragment
import com.velmedex.cyp.battery.fragment.ModeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.security.Permission

class AppStartTest : HostTest() {
    /**
     * Only the action and key code are set; the handlers under test also receive the code as a
     * separate argument.
     */
    private fun key(code: Int) = KeyEvent(KeyEvent.ACTION_DOWN, code)

    @Test
    fun splashOpensMainAfterOneSecondAndSwallowsBackAndHome() {
        // Taken before setup so the delay below is measured from the moment the splash screen was
        // built.
        val created = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)))
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, key(KeyEvent.KEYCODE_HOME)))
        // Moves the clock to 999 ms after creation, so nothing has started yet. idle(1) then
        // reaches 1000 ms, when MainActivity is started and the splash finishes.
        idle(created + 999 - SystemClock.uptimeMillis())
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(1)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun tabsFollowTheSelectionAndASecondBackPressWithinTwoSecondsExits() {
        val main = startMain()
        // The screen is scaled so its width spans 360 density units; for example, 1080 pixels give
        // a density of 3.
        assertEquals(main.resources.displayMetrics.widthPixels / 360f, main.resources.displayMetrics.density)
        val pager = main.findViewById<ViewPager>(R.id.pager)!!
        // instantiateItem returns each page's fragment in pager order: index 0 is home, 1 is mode
        // and 2 is charge.
        assertEquals(listOf(HomeFragment::class, ModeFragment::class, ChargeFragment::class),
                (0..2).map { pager.adapter!!.instantiateItem(pager, it)::class })
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)!!
        val tabViews = (0..2).map { tabs.getTabAt(it)!!.customView!! }
        assertEquals(listOf("首页", "模式", "充电"), tabViews.map { it.text(R.id.tvTab) })
        // Only the first tab starts selected; selecting tab 2 moves the pager and the selected
        // state along with it.
        assertEquals(listOf(true, false, false), tabViews.map { it.findViewById<android.view.View>(R.id.imgTab)!!.isSelected })
        tabs.getTabAt(2)!!.select()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(false, false, true), tabViews.map { it.findViewById<android.view.View>(R.id.tvTab)!!.isSelected })

        // Keys other than back neither exit nor finish, even when pressed twice in a row.
        assertFalse(exits { repeat(2) { main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.KEYCODE_VOLUME_UP)) } })
        assertFalse(main.isFinishing)
        // The first back press is consumed and only shows the prompt toast. The second, with no
        // clock movement in between, falls inside the two-second window and calls System.exit.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)))
        assertEquals("再按一次退出程序", toast())
        assertFalse(main.isFinishing)
        assertTrue(exits { main.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)) })
        assertTrue(main.isFinishing)
    }

    /** Runs the block with System.exit turned into an exception, so the test JVM goes on. */
    private fun exits(block: () -> Unit): Boolean {
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Allows every other check, including putting the previous manager back in finally.
            override fun checkPermission(perm: Permission) {}
            // Turns the exit call into an exception, which the catch below reports as true. Any
            // other SecurityException thrown by the block counts as an exit too.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        return try {
            block()
            false
        } catch (e: SecurityException) {
            true
        } finally {
            System.setSecurityManager(previous)
        }
    }

    @Test
    fun analyticsCallsReachTheStandIn() {
        // The analytics setup received the application context itself.
        assertSame(app, UMConfigure.context)
        MobclickAgent.resumed.clear()
        val controller = Robolectric.buildActivity(BatteryTipsActivity::class.java).setup()
        // Resuming records the activity's class name, and pausing removes it again.
        assertEquals(listOf(BatteryTipsActivity::class.java.name), MobclickAgent.resumed)
        controller.pause()
        assertTrue(MobclickAgent.resumed.isEmpty())
    }
}
