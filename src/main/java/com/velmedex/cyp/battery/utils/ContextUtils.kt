/*
 * Extension helpers on Context and BaseActivity. They launch activities by class, optionally with
 * a Long extra, show messages through the shared toast, read the screen width, and run work only
 * once the system-settings write permission is held. Each helper acts on the Context it is called
 * on, and the toast field is the only state they share.
 */
package com.velmedex.cyp.battery.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.Toast

import com.velmedex.cyp.battery.base.BaseActivity
import com.velmedex.cyp.battery.widget.CommandDialog

/**
 * One shared Toast, so repeated messages replace its text instead of queueing. It is bound to the
 * application Context, so it holds no Activity.
 */
var toast: Toast? = null

fun <T> Context.startAct(clazz: Class<T>) {
    startActivity(Intent(this, clazz))
}

/**
 * The Long travels under the key "args", so the receiving activity must read it with that same
 * key.
 */
fun <T> Context.startActWithLong(clazz: Class<T>, args: Long) {
    val intent = Intent(this, clazz)
    intent.putExtra("args", args)
    startActivity(intent)
}

/**
 * The first call builds the Toast from applicationContext; later calls only swap its text, so a
 * showing message is updated rather than stacked.
 */
fun Context.showToast(msg: String) {
    if (toast == null) {
        toast = Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT)
    } else {
        toast?.setText(msg)
    }
    toast?.show()
}

fun Context.getScreenW(): Int {
    val manager: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val dm = DisplayMetrics()
    // The width comes from the default display's metrics and is reported in pixels.
    manager.defaultDisplay.getMetrics(dm)
    return dm.widthPixels
}

/**
 * 检查写系统权限
 */
fun BaseActivity.checkWritePermission(operation: () -> Unit) {
        //检查是否具备写系统设置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                operation()
            } else {//不具备则提醒
                // Without the permission, operation is not run here; the dialog's button only
                // opens the write-settings page for this package, and nothing here reruns
                // operation after the user returns.
                CommandDialog.newInstance("修改系统设置需要开启相关权限，快去开启吧", "开启")
                        .show(supportFragmentManager, object : CommandDialog.DialogButtonClickListener {
                            override fun onClick() {
                                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                intent.data = Uri.parse( "package:" + this@checkWritePermission.packageName)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                this@checkWritePermission.startActivity(intent)
                            }
                        })
            }
        } else {//低于６.０
            // Settings.System.canWrite exists only from API 23, so earlier versions run operation
            // directly.
            operation()
        }
}
