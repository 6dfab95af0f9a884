/*
 * Mutable battery readings: percent, voltage, health, temperature, plug type and status.
 */
package com.velmedex.cyp.battery.domain

data class BatteryInfo(var percent: Int, var voltage: Int, var health: Int, var temperature: Int, var plugType: Int, var status: Int)
