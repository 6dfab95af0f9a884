/*
 * Checks the charge page against battery broadcasts. It covers the percent, temperature, state and
 * plug texts, the three stage circles, the help popups and the charging animation. That
 * animation's timer must stop when the page is hidden or the activity is destroyed. Battery state
 * comes from HostTest.sendBattery, which fixes temperature and voltage, so only level, status and
 * plug vary here.
 */
package com.velmedex.cyp.battery

import android.os.BatteryManager
import android.support.design.widget.TabLayout
import android.view.View
import com.velmedex.cyp.battery.act.MainActivity
import com.velmedex.cyp.battery.fragment.ChargeFragment
import com.velmedex.cyp.battery.widget.ChargerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

class ChargeFragmentTest : HostTest() {
    /**
     * The fast, loop and keep stage circles in order, so a stage number indexes its circle.
     */
    private val circles = listOf(R.id.imgCircleFast, R.id.imgCircleLoop, R.id.imgCircleKeep)

    /**
     * Six entries: five texts, then the tips' visibility at index 5.
     */
    private fun View.readout() = listOf(text(R.id.tvBatteryEnergy), text(R.id.tvTemperature), text(R.id.tvChargeState),
            text(R.id.tvChargePlug), text(R.id.tvChargeRemainTime), findViewById<View>(R.id.chargeTips)!!.visibility)

    @Test
    fun batteryBroadcastsShowChargingFullAndDischarging() {
        val charge = startMain().page<ChargeFragment>()
        sendBattery(45, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC)
        // The fixed temperature 315 shows as 31.5℃, and the tips are visible while charging.
        assertEquals(listOf("45%", "31.5℃", "充电中", "正在使用充电器充电", "充电预估1h12m", View.VISIBLE), charge.readout())
        assertEquals(listOf(R.mipmap.charge_batter_state_charge, R.mipmap.charge_ac, R.mipmap.charge_circle_anim, R.mipmap.charge_state_disable),
                listOf(R.id.imgChargeState, R.id.imgChargePlug, R.id.imgCircleFast, R.id.imgCircleLoop).map { charge.image(it) })

        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB)
        assertEquals(listOf("100%", "31.5℃", "充电完成", "正在使用usb充电", "充电预估0h0m", View.VISIBLE), charge.readout())
        assertEquals(R.mipmap.charge_batter_state_finish, charge.image(R.id.imgChargeState))
        // A full battery shows all three stages as finished.
        assertEquals(List(3) { R.mipmap.charge_state_finish }, circles.map { charge.image(it) })

        // The defaults mean discharging and unplugged. Only percent, temperature, state and tips
        // visibility are compared here.
        sendBattery(99)
        assertEquals(listOf("99%", "31.5℃", "放电中", View.INVISIBLE), charge.readout().let { listOf(it[0], it[1], it[2], it[5]) })
        assertEquals(R.mipmap.charge_batter_state_discharge, charge.image(R.id.imgChargeState))
        assertEquals(List(3) { R.mipmap.charge_state_disable }, circles.map { charge.image(it) })
    }

    @Test
    fun chargingStagesFollowThePercentAndThePlug() {
        val charge = startMain().page<ChargeFragment>()
        // Stage boundaries: 79% is still stage 0, 80% starts stage 1 and 95% stage 2. Stages
        // before the current one show as finished, and the plug text follows the plug type.
        for ((percent, stage, plug) in listOf(Triple(79, 0, "usb"), Triple(80, 1, "无线"), Triple(95, 2, "usb"))) {
            sendBattery(percent, BatteryManager.BATTERY_STATUS_CHARGING,
                    if (plug == "usb") BatteryManager.BATTERY_PLUGGED_USB else BatteryManager.BATTERY_PLUGGED_WIRELESS)
            assertEquals(R.mipmap.charge_circle_anim, charge.image(circles[stage]))
            assertEquals(List(stage) { R.mipmap.charge_state_finish }, circles.take(stage).map { charge.image(it) })
            assertEquals("正在使用${plug}充电", charge.text(R.id.tvChargePlug))
        }
        // The last pass of the loop left the battery charging at 95% over USB.
        assertEquals(listOf(R.mipmap.charge_usb, "充电预估0h11m"), listOf(charge.image(R.id.imgChargePlug), charge.text(R.id.tvChargeRemainTime)))
    }

    @Test
    fun theChargingAnimationRunsOnlyWhileTheChargeTabIsShown() {
        val main = startMain()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)!!
        tabs.getTabAt(2)!!.select()
        sendBattery(45, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC)
        val charger = main.page<ChargeFragment>().findViewById<ChargerView>(R.id.chargerView)
        // The private counter is read by reflection. 45% of 16 cells is 720 / 100 = 7 in integer
        // division, and the loop waits until the animation moves the counter off 7.
        val cells = ChargerView::class.java.getDeclaredField("currentEnergyIndex").apply { isAccessible = true }
        val end = System.currentTimeMillis() + 3000
        // Polls in real time for up to three seconds without idling the looper, so the counter
        // moves without any help from the test.
        while (cells.getInt(charger) == 45 * 16 / 100) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        tabs.getTabAt(0)!!.select()
        // Gives the stop time to take effect before sampling; after that, the counter must not
        // move over 700 ms.
        Thread.sleep(100)
        val stopped = cells.getInt(charger)
        Thread.sleep(700)
        assertEquals(stopped, cells.getInt(charger))
    }

    @Test
    fun closingTheScreenWhileChargingStopsTheAnimationTimer() {
        // java.util.Timer names its threads Timer-N. The snapshot taken first leaves out timers
        // started before this test's activity.
        fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }.toSet()
        val before = timers()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        sendBattery(45, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC)
        val started = timers() - before
        assertTrue(started.isNotEmpty())
        controller.destroy()
        // Runs work posted during destruction, then waits up to two seconds for each new timer
        // thread to end.
        idle()
        started.forEach { it.join(2000) }
        assertTrue(started.none { it.isAlive })
    }

    @Test
    fun tappingAStageShowsItsHelp() {
        val charge = startMain().page<ChargeFragment>()
        val help = listOf(R.mipmap.toast_left to "当手机电量低于80%时", R.mipmap.toast_mid to "当手机电量即将充满",
                R.mipmap.toast_right to "当手机电量充满后")
        // Each circle opens a popup with its own image and help text; only the start of the text
        // is compared.
        for ((circle, expected) in circles.zip(help)) {
            charge.tap(circle)
            val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            assertEquals(expected.first, pop.image(R.id.imgPop))
            assertTrue(pop.text(R.id.tvPop).startsWith(expected.second))
        }
    }
}
