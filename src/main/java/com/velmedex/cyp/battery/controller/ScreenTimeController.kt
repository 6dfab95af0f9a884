/*
 * Maps a choice index to a screen-off timeout in milliseconds and stores it in system settings.
 */
package com.velmedex.cyp.battery.controller

import android.content.Context
import android.provider.Settings

/**
 * 设置待机锁屏时间
 * @param value 0:30秒,1:1分钟,2:2分钟
 */
fun Context.setScreenOffTime(value: Int) {
	// Unknown indexes fall back to 30000 ms, the same as 0.
	val nowValue = when (value) {
		0 -> 30000
		1 -> 60000
		2 -> 120000
		else -> 30000
	}

	Settings.System.putInt(this.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, nowValue)
}
