/*
 * Data class holding one mutable Boolean flag, isLow, with generated value equality.
 */
package com.velmedex.cyp.battery.event

data class LowPowerEvent(var isLow: Boolean)
