/*
 * Sets Wi-Fi on or off through the application's WifiManager; if App.instance is null, the cast
 * throws.
 */
package com.velmedex.cyp.battery.controller

import android.content.Context
import android.net.wifi.WifiManager
import com.velmedex.cyp.battery.App

/**
 * WiFi开关设置，true:打开，false:关闭
 */
fun setIsWifiOpen(isWifiOpen: Boolean) {
	val manager = App.instance?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
	manager.isWifiEnabled = isWifiOpen
}
