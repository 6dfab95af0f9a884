/*
 * Holds an app's icon, name and package name for OptimizeAdapter rows.
 */
package com.velmedex.cyp.battery.domain

import android.graphics.drawable.Drawable

data class AppInfo(var drawable: Drawable, var appName: String, var packageName: String)
