package com.velmedex.cyp.battery.utils

const val TAG = "Mylog"

// Logging is disabled; these calls do nothing.
fun LoggerI(msg: String) {
}

/**
 * These bodies are empty, so no message ever reaches the log.
 */
fun LoggerD(msg: String) {
}

fun LoggerE(msg: String) {
}

fun LoggerV(msg: String) {
}
