/*
 * Turns the default Bluetooth adapter on or off.
 */
package com.velmedex.cyp.battery.controller

import android.bluetooth.BluetoothAdapter

/**
 * 蓝牙开关设置,true:打开，false:关闭
 */
fun setIsBlueToothOpen(isOpen: Boolean): Boolean {
	// A device without Bluetooth has no default adapter, and the call returns false.
	val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false
	val mode = bluetoothAdapter.state;
	// While the adapter is mid-transition the call returns false; otherwise it requests the change
	// and returns true without waiting for it.
	if (mode == BluetoothAdapter.STATE_TURNING_ON || mode == BluetoothAdapter.STATE_TURNING_OFF) {
		return false;
	} else {
		if (isOpen) {
			bluetoothAdapter.enable();
		} else {
			bluetoothAdapter.disable();
		}
		return true;
	}
}
