/*
 * Shows live battery statistics and quick toggles for six device settings (brightness, screen-off
 * time, sound, haptic feedback, Wi-Fi, Bluetooth). startDo wires all buttons to this listener and
 * registers a battery-changed receiver, which onDestroyView unregisters. onResume reloads every
 * setting through context helpers into the fields and icons. Each click then flips or cycles its
 * field, updates the icon, applies the change through a controller function, shows a toast and
 * saves the new value. The inner receiver turns each broadcast into a BatteryInfo, shows it and
 * posts a low-power event.
 */
package com.velmedex.cyp.battery.fragment

import android.app.AppOpsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.provider.Settings
import android.view.View

import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.act.BatteryTipsActivity
import com.velmedex.cyp.battery.act.OptimizeActivity
import com.velmedex.cyp.battery.base.BaseActivity
import com.velmedex.cyp.battery.base.BaseFragment
import com.velmedex.cyp.battery.controller.setIsBlueToothOpen
import com.velmedex.cyp.battery.controller.setHapticFeedbackEnable
import com.velmedex.cyp.battery.controller.setScreenLightValue
import com.velmedex.cyp.battery.controller.setScreenOffTime
import com.velmedex.cyp.battery.controller.setIsVoiceOpen
import com.velmedex.cyp.battery.controller.setIsWifiOpen
import com.velmedex.cyp.battery.domain.BatteryInfo
import com.velmedex.cyp.battery.event.LowPowerEvent
import com.velmedex.cyp.battery.utils.checkWritePermission
import com.velmedex.cyp.battery.utils.startAct
import com.velmedex.cyp.battery.utils.showToast
import com.velmedex.cyp.battery.utils.formatTemperature
import com.velmedex.cyp.battery.utils.formatVoltage
import com.velmedex.cyp.battery.utils.formatHealth
import com.velmedex.cyp.battery.utils.formatRemainTime
import com.velmedex.cyp.battery.utils.getBrightness
import com.velmedex.cyp.battery.utils.getScreenTime
import com.velmedex.cyp.battery.utils.isVoiceOpen
import com.velmedex.cyp.battery.utils.isTouchOpen
import com.velmedex.cyp.battery.utils.isWifiOpen
import com.velmedex.cyp.battery.utils.isBluetoothOpen
import com.velmedex.cyp.battery.utils.saveIsBluetoothOpen
import com.velmedex.cyp.battery.utils.saveIsWifiOpen
import com.velmedex.cyp.battery.utils.saveIsTouchOpen
import com.velmedex.cyp.battery.utils.saveIsVoiceOpen
import com.velmedex.cyp.battery.utils.saveScreenTime
import com.velmedex.cyp.battery.utils.saveBrightness
import com.velmedex.cyp.battery.widget.CommandDialog

import kotlinx.android.synthetic.main.fragment_home.*

import org.greenrobot.eventbus.EventBus

/**
 * home 主界面 Fragment
 */
class HomeFragment : BaseFragment(),View.OnClickListener {

    /**
     * Set in startDo by a hard cast, which throws if the host activity is not a BaseActivity; the
     * permission checks in onClick use it.
     */
    private var baseActivity: BaseActivity? = null
    /**
     * Kept so that onDestroyView can unregister the same instance that registBroadcast registered.
     */
    private var broadcast: BatteryReceiver ? = null

    /**
     * Index into brightnessImages: 0 means automatic, 1 to 5 mean 0% to 100% in steps of 25.
     */
    private var brightnessIndex = 0
    /**
     * Index into closeTimeImages: 0 is 30 seconds, 1 is one minute, 2 is two minutes.
     */
    private var closeTimeIndex=0
    /**
     * These starting values are replaced in onResume; the toggle handlers flip whatever onResume
     * last loaded.
     */
    private var isVoiceOpen=true
    private var isHapticFeedbackOpen=true
    private var isWifiOpen=true
    private var isBlueToothOpen=false

    override fun getLayoutRes(): Int = R.layout.fragment_home


    /**
     * Every button uses this fragment as its listener, and onClick tells them apart by view id.
     */
    override fun startDo() {
        baseActivity = activity as BaseActivity
        tvVersion.text="v 1.0.0"
        batterTips.setOnClickListener(this)
        btnOptimize.setOnClickListener(this)
        btnBrightness.setOnClickListener(this)
        btnCloseTime.setOnClickListener(this)
        btnVoice.setOnClickListener(this)
        btnTouchBack.setOnClickListener(this)
        btnWifi.setOnClickListener(this)
        btnBlueTooth.setOnClickListener(this)

        registBroadcast()
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering returns the current battery
     * state to onReceive right away instead of waiting for the next change.
     */
    private fun registBroadcast() {
        broadcast=BatteryReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        context?.registerReceiver(broadcast,intentFilter)
    }


    override fun onResume() {
        super.onResume()
        //亮度档位图片
        brightnessIndex=context?.getBrightness()?:0
        // The index is used without a bounds check, so getBrightness must return 0 to 5 or this
        // line throws.
        imgBrightness.setImageResource(brightnessImages[brightnessIndex])
        //自动关屏时间
        closeTimeIndex=context?.getScreenTime()?:0
        // Same rule as above: getScreenTime must return 0 to 2.
        imgCloseTime.setImageResource(closeTimeImages[closeTimeIndex])
        //系统声音
        isVoiceOpen=context?.isVoiceOpen()?:false
        imgVoice.setImageResource(if(isVoiceOpen)R.mipmap.home_controll_voice_open
        else R.mipmap.home_controll_voice_close)
        //触控反馈
        isHapticFeedbackOpen=context?.isTouchOpen()?:false
        imgTouchBack.setImageResource(if(isHapticFeedbackOpen) R.mipmap.home_controll_touch_open
        else R.mipmap.home_controll_touch_close)
        //wifi状态
        isWifiOpen=context?.isWifiOpen()?:false
        imgWifi.setImageResource(if(isWifiOpen) R.mipmap.home_controll_wifi_open
        else R.mipmap.home_controll_wifi_close)
        //蓝牙状态
        isBlueToothOpen=context?.isBluetoothOpen()?:false
        imgBlueTooth.setImageResource(if(isBlueToothOpen) R.mipmap.home_controll_bluetooth_open
        else R.mipmap.home_controll_bluetooth_close)
    }


    /**
     * Brightness, screen-off time and haptic feedback run only inside the checkWritePermission
     * callback; sound, Wi-Fi and Bluetooth are applied directly.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.batterTips -> {
                context?.startAct(BatteryTipsActivity::class.java)
            }
            R.id.btnCloseTime -> baseActivity?.checkWritePermission {
                setCloseTime()
            }
            R.id.btnOptimize -> {
                gotoOptimizeAct()
            }
            R.id.btnBrightness -> baseActivity?.checkWritePermission {
                setBrightChange()
            }
            R.id.btnVoice -> setVoiceSwitch()
            R.id.btnTouchBack -> baseActivity?.checkWritePermission {
                setHapticFeedbackSwitch()
            }
            R.id.btnWifi->{
                setWifiSwitch()
            }
            R.id.btnBlueTooth->{
                setBlueToothSwith()
            }
        }


    }

    private fun gotoOptimizeAct() {
        // Optimization needs usage-stats access; any mode other than MODE_ALLOWED, including the
        // default mode, shows the dialog instead of opening OptimizeActivity.
        val appOps = context?.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context!!.packageName);

        if (mode!= AppOpsManager.MODE_ALLOWED) {
            val commandDialog = CommandDialog.newInstance("耗电优化需要开启查看系统进程权限，快去开启吧！", "开启")
            commandDialog.show(fragmentManager,object : CommandDialog.DialogButtonClickListener{
                override fun onClick() {
                    // The dialog button only opens the usage-access settings screen; the user must
                    // tap Optimize again after granting access.
                    startActivity(Intent().apply {
                        action = Settings.ACTION_USAGE_ACCESS_SETTINGS
                    })
                }
            })

        } else {
            context?.startAct(OptimizeActivity::class.java)
        }
    }

    /**
     * The flag is flipped first and flipped back if setIsBlueToothOpen returns false. Example:
     * off, tap, true, the call fails, back to false; the icon stays closed, no toast appears and
     * false is saved.
     */
    private fun setBlueToothSwith() {
        isBlueToothOpen=!isBlueToothOpen
        if(setIsBlueToothOpen(isBlueToothOpen)) {
            context?.showToast("蓝牙：${if(isBlueToothOpen)"开" else "关"}")
        }else{
            isBlueToothOpen=!isBlueToothOpen
        }
        imgBlueTooth.setImageResource(if(isBlueToothOpen) R.mipmap.home_controll_bluetooth_open
        else R.mipmap.home_controll_bluetooth_close)

        context?.saveIsBluetoothOpen(isBlueToothOpen)
    }

    /**
     * Unlike Bluetooth, the result of setIsWifiOpen is not checked, so the icon, toast and saved
     * value always follow the flipped flag.
     */
    private fun setWifiSwitch() {
        isWifiOpen=!isWifiOpen
        imgWifi.setImageResource(if(isWifiOpen) R.mipmap.home_controll_wifi_open
        else R.mipmap.home_controll_wifi_close)
        setIsWifiOpen(isWifiOpen)
        context?.showToast("wifi：${if(isWifiOpen)"开" else "关"}")

        context?.saveIsWifiOpen(isWifiOpen)
    }

    /**
     * The switch itself is reached only after checkWritePermission grants access in onClick.
     */
    private fun setHapticFeedbackSwitch() {
        isHapticFeedbackOpen=!isHapticFeedbackOpen
        imgTouchBack.setImageResource(if(isHapticFeedbackOpen) R.mipmap.home_controll_touch_open
        else R.mipmap.home_controll_touch_close)
        context?.setHapticFeedbackEnable(isHapticFeedbackOpen)
        context?.showToast("触控反馈：${if(isHapticFeedbackOpen)"开" else "关"}")

        context?.saveIsTouchOpen(isHapticFeedbackOpen)
    }

    private fun setVoiceSwitch() {
        isVoiceOpen=!isVoiceOpen
        imgVoice.setImageResource(if(isVoiceOpen) R.mipmap.home_controll_voice_open
        else R.mipmap.home_controll_voice_close)
        setIsVoiceOpen(isVoiceOpen)
        context?.showToast(if(isVoiceOpen)"声音：开" else "声音：关")

        context?.saveIsVoiceOpen(isVoiceOpen)
    }

    /**
     * Cycles 0, 1, 2, then back to 0, so the icon, the applied timeout and the saved value share
     * one index.
     */
    private fun setCloseTime() {
        closeTimeIndex++
        if(closeTimeIndex>closeTimeImages.size-1) closeTimeIndex=0
        imgCloseTime.setImageResource(closeTimeImages[closeTimeIndex])

        context?.setScreenOffTime(closeTimeIndex)
        // Index 0 reaches the else branch, matching the 30-second image at position 0.
        context?.showToast("熄屏：${when(closeTimeIndex){
            1-> "1分钟"
            2-> "2分钟"
            else->"30秒"
        }}")

        context?.saveScreenTime(closeTimeIndex)
    }

    /**
     * The order sets the meaning of brightnessIndex: position 0 is automatic, and position n at 1
     * or above stands for (n-1)*25 percent.
     */
    private val brightnessImages= intArrayOf(
            R.mipmap.home_controll_brightness_auto,
            R.mipmap.home_controll_brightness_0,
            R.mipmap.home_controll_brightness_25,
            R.mipmap.home_controll_brightness_50,
            R.mipmap.home_controll_brightness_75,
            R.mipmap.home_controll_brightness_100)

    private val closeTimeImages= intArrayOf(
            R.mipmap.home_controll_screen_time_30,
            R.mipmap.home_controll_screen_time_1m,
            R.mipmap.home_controll_screen_time_2m)

    /**
     * Example: from index 5 (100%) the increment gives 6, which is above 5, so it wraps to 0 and
     * the toast reads automatic.
     */
    private fun setBrightChange() {
        brightnessIndex++
        if(brightnessIndex>brightnessImages.size-1) brightnessIndex=0
        imgBrightness.setImageResource(brightnessImages[brightnessIndex])
        context?.setScreenLightValue(brightnessIndex)
        if(brightnessIndex==0){
            context?.showToast("亮度：自动")
        }else{
            // Index 3 gives (3-1)*25 = 50%.
            context?.showToast("亮度：${(brightnessIndex-1)*25}%")
        }

        context?.saveBrightness(brightnessIndex)
    }

    /**
     * 电池广播接收
     */
    inner class BatteryReceiver: BroadcastReceiver() {
        /**
         * The fallback values apply only when the intent has no extras bundle; the fallback of 1
         * for scale keeps that case from dividing by zero.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.extras?.getInt("level") ?: 0
            val scale = intent.extras?.getInt("scale") ?: 1
            // Integer division drops the fraction: level 3 and scale 7 give 300/7 = 42.
            val percent = level * 100 / scale
            val voltage = intent.extras?.getInt("voltage") ?: 0
            val health = intent.extras?.getInt("health") ?: 0
            val status = intent.extras?.getInt("status") ?: 0
            val temp = intent.extras?.getInt("temperature") ?: 0
            val plugged = intent.extras?.getInt("plugged") ?: 0

            // The arguments are positional, so this order must match BatteryInfo's constructor, or
            // fields are swapped without any error.
            val batteryInfo = BatteryInfo(
                    percent,
                    voltage,
                    health,
                    temp,
                    plugged,
                    status
            )
            showBatteryInfo(batteryInfo)
            // The event is posted on every battery broadcast, not only when the state changes. It
            // is true at 20% and below and false from 21% up.
            EventBus.getDefault().post(LowPowerEvent(percent<=20))

        }
    }


    /**
     * Runs on the main thread, because the receiver was registered without a handler, so the views
     * can be updated here directly.
     */
    private fun showBatteryInfo(batteryInfo: BatteryInfo) {
        tvHomeEnergy.text="${batteryInfo.percent}%"
        batteryView.setPercent(batteryInfo.percent)
        tvPercent.text="${batteryInfo.percent}%"
        tvTemperature.text = "${formatTemperature(batteryInfo.temperature)}℃"
        tvVoltage.text = "${formatVoltage(batteryInfo.voltage)}V"
        tvHealth.text = "${formatHealth(batteryInfo.health)}"
        tvRemainTime.text = "预估时长${formatRemainTime(batteryInfo.percent)}"
    }

    /**
     * Pairs with registBroadcast in startDo; the receiver is released before the views it writes
     * to are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if(broadcast!=null){
            context?.unregisterReceiver(this.broadcast)
        }
    }

}
