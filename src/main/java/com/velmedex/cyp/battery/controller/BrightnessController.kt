/*
 * Changes screen brightness through system settings. Level 0 selects automatic mode; any other
 * level switches to manual and writes a scaled value. setLight reaches the power service's
 * setBacklightBrightness through reflection and prints any failure instead of throwing it.
 */
package com.velmedex.cyp.battery.controller

import android.content.Context
import android.os.PowerManager
import android.provider.Settings

import java.lang.reflect.InvocationTargetException

/**
 * 设置屏幕亮度
 * @param value 亮度值
 */
fun Context.setScreenLightValue(value: Int) {
	if (value == 0) {
		autoBrightness(true)
		return
	}

	autoBrightness(false)
	Thread.sleep(10)

	// Each level is a 25 percent step of 255: level 2 gives 25*255/100 = 63, level 3 gives 127,
	// level 5 gives 255, and level 1 gives 0.
	var nowValue = (value - 1) * 25 * 255 / 100
	// Level 1 would write 0, so it is raised to 1.
	if (nowValue == 0) {
		nowValue = 1
	}

	Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, nowValue)
	val uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
	// Observers of the brightness setting are notified so they pick up the new value.
	contentResolver.notifyChange(uri, null)
}

/**
 * 设置具体亮度值，这里有反射
 * @param pm PowerManager
 * @param value 亮度值
 */
fun setLight(pm: PowerManager, value: Int) {
	try {
		val powerManager = Class.forName(pm.javaClass.name);
		// mService is read from the PowerManager instance, and the raw value is passed unchanged
		// to its backlight method.
		val mService = powerManager.getDeclaredField("mService");
		mService.isAccessible = true
		val iPowerManager = mService.get(pm)
		val service = Class.forName(iPowerManager.javaClass.name);
		val setBacklightBrightness =
				service.getDeclaredMethod("setBacklightBrightness", Int::class.javaPrimitiveType)
		setBacklightBrightness.isAccessible = true
		setBacklightBrightness.invoke(iPowerManager, value)
	} catch (e: ClassNotFoundException) {
		e.printStackTrace()
	} catch (e: NoSuchFieldException) {
		e.printStackTrace()
	} catch (e: IllegalArgumentException) {
		e.printStackTrace()
	} catch (e: IllegalAccessException) {
		e.printStackTrace()
	} catch (e: NoSuchMethodException) {
		e.printStackTrace()
	} catch (e: InvocationTargetException) {
		e.printStackTrace()
	}
}

/**
 * Returns putInt's result, which is true when the mode was stored.
 */
fun Context.autoBrightness(flag: Boolean): Boolean {
	return Settings.System.putInt(contentResolver,
			Settings.System.SCREEN_BRIGHTNESS_MODE, if (flag)
		Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
	else
		Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
}
