/*
 * Turns raw battery readings into display strings, and estimates remaining time from the charge
 * percent.
 */
package com.velmedex.cyp.battery.utils

import android.os.BatteryManager

/**
 * Input is in tenths of a degree; 325 gives "32.5".
 */
fun formatTemperature(tem: Int): String {
    return "${String.format("%.1f", tem / 10f)}"
}

fun formatVoltage(vol: Int): String {
    // Input is in millivolts, rounded to tenths of a volt. For example, 3820 gives "3.8" and 3850
    // gives "3.9".
    return "${String.format("%.1f", vol / 1000.0)}"
}

/**
 * The estimate is in minutes with integer division: 30 gives 30*445/50 = 267, shown as "4h27m"; 80
 * gives 928; 10 or less gives 55.
 */
fun formatRemainTime(percent: Int) =
        if (percent <= 10)
            formartTime(55)
        else if (percent <= 50)
            formartTime(percent * 445 / 50)
        else
            formartTime(percent * 1160 / 100)


/**
 * Minutes are not zero-padded, so 125 gives "2h5m".
 */
fun formartTime(min: Int) =
        if (min < 60)
            "0h${min}m"
        else
            "${min / 60}h${min % 60}m"

fun formatHealth(health: Int): String {
    return when (health) {
        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "过压"
        BatteryManager.BATTERY_HEALTH_COLD -> "过冷"
        BatteryManager.BATTERY_HEALTH_GOOD -> "健康"
        BatteryManager.BATTERY_HEALTH_OVERHEAT -> "过热"
        else -> "未知"
    }
}
