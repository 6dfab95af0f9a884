/*
 * Persists the app's settings in one private SharedPreferences file, with a save and read pair per
 * setting keyed by a fixed string. Every save uses commit(), which writes synchronously on the
 * calling thread, so the next getter call already sees the value. Getters fall back to a default
 * when the key was never written.
 */
package com.velmedex.cyp.battery.utils

import android.content.Context

/**
 * This is a top-level const, so code in this package sees it as name; every helper here passes it
 * so they all reach the same file.
 */
const val name = "constants"

//当前模式
fun Context.saveMode(mode: Int) {
    getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            .putInt("mode", mode)
            .commit()
}

/**
 * Returns MODE_INIT (8) until saveMode has run once.
 */
fun Context.getMode(): Int {
    return getSharedPreferences(name, Context.MODE_PRIVATE)
            .getInt("mode", MODE_INIT)
}
//自动切换模式是否打开
fun Context.saveIsAutoMode(auto: Boolean) {
    getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            .putBoolean("auto_mode", auto)
            .commit()
}

fun Context.isAutoMode(): Boolean {
    return getSharedPreferences(name, Context.MODE_PRIVATE)
            .getBoolean("auto_mode", false)
}

//上次优化时间
fun Context.saveLastOptimizeTime(time: Long) {
    getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            .putLong("last_time", time)
            .commit()
}

/**
 * Returns 0L until saveLastOptimizeTime has stored a time.
 */
fun Context.getLastOptimizeTime(): Long {
    return getSharedPreferences(name, Context.MODE_PRIVATE)
            .getLong("last_time", 0L)
}
//语音
fun Context.saveIsVoiceOpen(isOpen: Boolean) {
    getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            .putBoolean("voice_status", isOpen)
            .commit()
}

/**
 * The voice, touch, wifi and bluetooth flags all default to false, so on a fresh install these
 * four read as off.
 */
fun Context.isVoiceOpen(): Boolean {
    return getSharedPreferences(name, Context.MODE_PRIVATE)
            .getBoolean("voice_status", false)
}
//触摸
fun Context.saveIsTouchOpen(isOpen: Boolean) {
    getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            .putBoolean("touch_status", isOpen)
            .commit()
}

fun Context.isTouchOpen(): Boolean {
    return getSharedPreferences(name, Context.MODE_PRIVATE)
            .getBoolean("touch_status", false)
}
//wifi
fun Context.saveIsWifiOpen(isOpen: Boolean) {
    getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            .putBoolean("wifi_status", isOpen)
            .commit()
}

fun Context.isWifiOpen(): Boolean {
    return getSharedPreferences(name, Context.MODE_PRIVATE)
            .getBoolean("wifi_status", false)
}
//蓝牙
fun Context.saveIsBluetoothOpen(isOpen: Boolean) {
    getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            .putBoolean("bluetooth_status",isOpen)
            .commit()
}

fun Context.isBluetoothOpen(): Boolean {
    return getSharedPreferences(name, Context.MODE_PRIVATE)
            .getBoolean("bluetooth_status", false)
}

//亮度
fun Context.saveBrightness(value: Int) {
    getSharedPreferences(name, Context.MODE_PRIVATE)
            .edit().putInt("brightness", value).commit()
}
/**
 * Brightness and screen time default to 0 when unsaved, which callers cannot tell apart from a
 * stored 0.
 */
fun Context.getBrightness(): Int{
    return getSharedPreferences(name, Context.MODE_PRIVATE)
            .getInt("brightness",0)
}
//亮屏时间
fun Context.saveScreenTime(value: Int) {
    getSharedPreferences(name, Context.MODE_PRIVATE)
            .edit().putInt("screen_time",value).commit()
}

fun Context.getScreenTime(): Int{
    return getSharedPreferences(name, Context.MODE_PRIVATE)
            .getInt("screen_time",0)
}
