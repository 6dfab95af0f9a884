/*
 * Writes the system haptic-feedback setting as 1 when enabled and 0 when disabled.
 */
package com.velmedex.cyp.battery.controller

import android.content.Context
import android.provider.Settings

/**
 * 设置触觉反馈
 * @param value 是否启用
 */
fun Context.setHapticFeedbackEnable(value: Boolean) {
	Settings.System.putInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, if (value) 1 else 0)
}
