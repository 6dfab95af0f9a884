/*
 * Application subclass that publishes the running instance through a read-only companion field and
 * initializes UMConfigure at startup.
 */
package com.velmedex.cyp.battery

import android.app.Application
import com.umeng.commonsdk.UMConfigure

class App : Application(){
    override fun onCreate() {
        super.onCreate()
        instance = this
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
    }
    companion object {
        var instance : App? = null
            private set
    }
}
