/*
 * The start: runs the app in its host, Robolectric, as Android starts it (App, then the launcher
 * SplashActivity, then the MainActivity that the splash opens) and saves a picture of the splash
 * and of each tab under target/screens/. Kept out of the default test run: mvn -q test -Dtest=StartApp
 */
package com.velmedex.cyp.battery

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.support.design.widget.TabLayout
import com.velmedex.cyp.battery.act.MainActivity
import com.velmedex.cyp.battery.act.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // The host's battery state, which Android keeps as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 57).putExtra("scale", 100).putExtra("voltage", 3850).putExtra("temperature", 315)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        save(splash, "splash")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)!!
        for ((i, name) in listOf("home", "mode", "charge").withIndex()) {
            tabs.getTabAt(i)!!.select()
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            save(main, "main_$name")
        }
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(file.absolutePath)
    }
}
