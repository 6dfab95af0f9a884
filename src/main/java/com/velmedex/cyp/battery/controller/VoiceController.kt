/*
 * Switches the ringer between normal and vibrate through the application's AudioManager; if
 * App.instance is null, the cast throws.
 */
package com.velmedex.cyp.battery.controller

import android.content.Context
import android.media.AudioManager
import com.velmedex.cyp.battery.App

/**
 * 系统扬声器,true:打开，false:关闭
 */
fun setIsVoiceOpen(isOpen: Boolean) {
	val manager = App.instance?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
	if (isOpen) {
		manager.ringerMode = AudioManager.RINGER_MODE_NORMAL
	} else {
		manager.ringerMode = AudioManager.RINGER_MODE_VIBRATE
	}
}
