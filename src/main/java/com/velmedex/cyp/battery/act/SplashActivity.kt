/*
 * Shows a splash layout for one second, then opens MainActivity with no transition animation. It
 * finishes itself so that back from MainActivity does not return to it.
 */
package com.velmedex.cyp.battery.act

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.WindowManager
import com.velmedex.cyp.battery.R

class SplashActivity : AppCompatActivity() {
    private var handler: Handler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        handler = Handler(this.mainLooper)
        // The task runs on the main looper after 1000 ms. It sets FLAG_FORCE_NOT_FULLSCREEN on
        // this window before MainActivity is started.
        handler?.postDelayed({
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            overridePendingTransition(0, 0)
            finish()
        }, 1000)
    }

    override fun onDestroy() {
        // A splash destroyed within the first second must not open MainActivity.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // Back and home are swallowed while the splash is shown
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true marks the key as consumed, so the default handling never runs, and any
        // other key goes to the superclass.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> true
            KeyEvent.KEYCODE_HOME -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
