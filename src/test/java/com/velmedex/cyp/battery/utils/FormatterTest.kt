/*
 * Fixes the text the formatters produce: remaining time on both sides of the 10 and 50 band edges,
 * temperature and voltage readings, and health codes turned into Chinese labels.
 */
package com.velmedex.cyp.battery.utils

import android.os.BatteryManager
import org.junit.Assert.assertEquals
import org.junit.Test

class FormatterTest {
    @Test
    fun remainingTimeFollowsTheThreeChargeBands() {
        assertEquals(listOf("0h55m", "1h37m", "7h25m", "9h51m"), listOf(10, 11, 50, 51).map { formatRemainTime(it) })
    }

    @Test
    fun readingsAreFormattedForTheirUnits() {
        // The battery gives temperature in tenths of a degree, so 315 gives 31.5; 3850 millivolts
        // gives 3.9.
        assertEquals(listOf("31.5", "3.9", "过压", "过冷", "健康", "过热", "未知"), listOf(formatTemperature(315), formatVoltage(3850),
                formatHealth(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE), formatHealth(BatteryManager.BATTERY_HEALTH_COLD),
                formatHealth(BatteryManager.BATTERY_HEALTH_GOOD), formatHealth(BatteryManager.BATTERY_HEALTH_OVERHEAT),
                formatHealth(BatteryManager.BATTERY_HEALTH_DEAD)))
    }
}
