/*
 * Shows a panel of six device controls (brightness, screen-off time, sound, touch feedback, Wi-Fi
 * and Bluetooth) and changes one control on each tap. init reads the stored state of every control
 * into the fields and draws the matching icons, and from then on the fields hold the current
 * state. Each tap goes through onClick to one handler. The handler updates the field, redraws the
 * icon, applies the setting through a controller call, shows a toast and stores the new value, so
 * the next init starts from the same state. Brightness, screen-off time and touch feedback first
 * go through checkWritePermission.
 */
package com.velmedex.cyp.battery.act

import android.view.View
import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.base.BaseActivity
import com.velmedex.cyp.battery.controller.setHapticFeedbackEnable
import com.velmedex.cyp.battery.controller.setIsBlueToothOpen
import com.velmedex.cyp.battery.controller.setIsVoiceOpen
import com.velmedex.cyp.battery.controller.setIsWifiOpen
import com.velmedex.cyp.battery.controller.setScreenLightValue
import com.velmedex.cyp.battery.controller.setScreenOffTime
import com.velmedex.cyp.battery.utils.checkWritePermission
import com.velmedex.cyp.battery.utils.getBrightness
import com.velmedex.cyp.battery.utils.getScreenTime
import com.velmedex.cyp.battery.utils.isBluetoothOpen
import com.velmedex.cyp.battery.utils.isTouchOpen
import com.velmedex.cyp.battery.utils.isVoiceOpen
import com.velmedex.cyp.battery.utils.isWifiOpen
import com.velmedex.cyp.battery.utils.saveBrightness
import com.velmedex.cyp.battery.utils.saveIsBluetoothOpen
import com.velmedex.cyp.battery.utils.saveIsTouchOpen
import com.velmedex.cyp.battery.utils.saveIsVoiceOpen
import com.velmedex.cyp.battery.utils.saveIsWifiOpen
import com.velmedex.cyp.battery.utils.saveScreenTime
import com.velmedex.cyp.battery.utils.showToast
import kotlinx.android.synthetic.main.activity_optimize_result.*

class OptimizeResultActivity : BaseActivity(), View.OnClickListener {
    // Both indexes are used directly as positions in the image arrays below. brightnessIndex must
    // therefore stay within 0..5 and closeTimeIndex within 0..2, both when read in init and when
    // saved by the handlers.
    private var brightnessIndex = 0
    private var closeTimeIndex = 0
    private var isBlueToothOpen = false
    // Slot 0 is automatic brightness, and slots 1 to 5 step from 0% to 100% in 25% steps, matching
    // the percentage the brightness toast computes.
    private val brightnessImages = intArrayOf(
            R.mipmap.home_controll_brightness_auto,
            R.mipmap.home_controll_brightness_0,
            R.mipmap.home_controll_brightness_25,
            R.mipmap.home_controll_brightness_50,
            R.mipmap.home_controll_brightness_75,
            R.mipmap.home_controll_brightness_100)


    // Slots 0, 1 and 2 are the 30-second, 1-minute and 2-minute screen-off times named in the
    // screen-off toast.
    private val closeTimeImages = intArrayOf(
            R.mipmap.home_controll_screen_time_30,
            R.mipmap.home_controll_screen_time_1m,
            R.mipmap.home_controll_screen_time_2m)

    // These are only defaults, because init overwrites them with the stored values before any tap
    // can flip them.
    private var isVoiceOpen = true
    private var isHapticFeedbackOpen = true

    private var isWifiOpen = true
    override fun getLayoutRes(): Int = R.layout.activity_optimize_result

    override fun init() {
        setTitleName("优化结果")
        setBackBtnVisible()
        btnBrightness.setOnClickListener(this)
        btnCloseTime.setOnClickListener(this)
        btnVoice.setOnClickListener(this)
        btnTouchBack.setOnClickListener(this)
        btnWifi.setOnClickListener(this)
        btnBlueTooth.setOnClickListener(this)

        // The stored index picks the icon with no range check, so a saved value outside the array
        // size throws here.
        brightnessIndex = getBrightness()
        imgBrightness.setImageResource(brightnessImages[brightnessIndex])
        closeTimeIndex = getScreenTime()
        imgCloseTime.setImageResource(closeTimeImages[closeTimeIndex])

        isVoiceOpen = isVoiceOpen()
        imgVoice.setImageResource(
                if (isVoiceOpen) R.mipmap.home_controll_voice_open
                else R.mipmap.home_controll_voice_close)

        isHapticFeedbackOpen = isTouchOpen()
        imgTouchBack.setImageResource(
                if (isHapticFeedbackOpen) R.mipmap.home_controll_touch_open
                else R.mipmap.home_controll_touch_close)

        isWifiOpen = isWifiOpen()
        imgWifi.setImageResource(
                if (isWifiOpen) R.mipmap.home_controll_wifi_open
                else R.mipmap.home_controll_wifi_close)

        isBlueToothOpen = isBluetoothOpen()
        imgBlueTooth.setImageResource(
                if (isBlueToothOpen) R.mipmap.home_controll_bluetooth_open
                else R.mipmap.home_controll_bluetooth_close)
    }

    // The field is flipped first, and the flip is undone if setIsBlueToothOpen returns false. A
    // failed change therefore leaves the field, icon and stored value on the old state and shows
    // no toast. The icon is redrawn and the value saved in both cases.
    private fun setBlueToothSwith() {
        isBlueToothOpen = !isBlueToothOpen
        if (!setIsBlueToothOpen(isBlueToothOpen)) isBlueToothOpen = !isBlueToothOpen
        else showToast("蓝牙：" + if (isBlueToothOpen) "开" else "关")

        imgBlueTooth.setImageResource(
                if (isBlueToothOpen) R.mipmap.home_controll_bluetooth_open
                else R.mipmap.home_controll_bluetooth_close)
        saveIsBluetoothOpen(isBlueToothOpen)
    }

    private fun setWifiSwitch() {
        // The result of setIsWifiOpen is not used, so the field, icon, toast and stored value
        // always show the flipped state.
        isWifiOpen = !isWifiOpen
        imgWifi.setImageResource(
                if (isWifiOpen) R.mipmap.home_controll_wifi_open
                else R.mipmap.home_controll_wifi_close)
        setIsWifiOpen(isWifiOpen)
        showToast("wifi：" + if (isWifiOpen) "开" else "关")
        saveIsWifiOpen(isWifiOpen)
    }

    private fun setHapticFeedbackSwitch() {
        // This follows the same flip, redraw, apply, toast and save order as the Wi-Fi switch, but
        // for the touch-feedback setting.
        isHapticFeedbackOpen = !isHapticFeedbackOpen
        imgTouchBack.setImageResource(
                if (isHapticFeedbackOpen) R.mipmap.home_controll_touch_open
                else R.mipmap.home_controll_touch_close)
        setHapticFeedbackEnable(isHapticFeedbackOpen)
        showToast("触控反馈：" + if (isHapticFeedbackOpen) "开" else "关")
        saveIsTouchOpen(isHapticFeedbackOpen)
    }

    private fun setVoiceSwitch() {
        isVoiceOpen = !isVoiceOpen
        imgVoice.setImageResource(
                if (isVoiceOpen) R.mipmap.home_controll_voice_open
                else R.mipmap.home_controll_voice_close)
        setIsVoiceOpen(isVoiceOpen)
        showToast(if (isVoiceOpen) "声音：开" else "声音：关")
        saveIsVoiceOpen(isVoiceOpen)
    }

    private fun setCloseTime() {
        // Steps through the three times and wraps around. Index 2 becomes 3, which is above size -
        // 1 = 2, so it returns to 0 and the toast reads 30 seconds. The same index goes to
        // setScreenOffTime and is saved.
        closeTimeIndex++
        if (closeTimeIndex > closeTimeImages.size - 1) closeTimeIndex = 0
        imgCloseTime.setImageResource(closeTimeImages[closeTimeIndex])
        setScreenOffTime(closeTimeIndex)
        showToast("熄屏：" + when (closeTimeIndex) {
            1 -> "1分钟"
            2 -> "2分钟"
            else -> "30秒"
        })
        saveScreenTime(closeTimeIndex)
    }

    private fun setBrightChange() {
        // Cycles through auto, 0%, 25%, 50%, 75% and 100%. Index 5 becomes 6 and wraps to 0, which
        // shows auto. Other indexes show (index - 1) * 25, so index 3 gives 50%.
        brightnessIndex++
        if (brightnessIndex > brightnessImages.size - 1) brightnessIndex = 0
        imgBrightness.setImageResource(brightnessImages[brightnessIndex])
        setScreenLightValue(brightnessIndex)
        if (brightnessIndex == 0) showToast("亮度：自动")
        else showToast("亮度：${(brightnessIndex - 1) * 25}%")
        saveBrightness(brightnessIndex)
    }

    // Brightness, screen-off time and touch feedback change only when checkWritePermission invokes
    // its callback, while sound, Wi-Fi and Bluetooth change at once. A null view matches no branch
    // and does nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBrightness -> checkWritePermission { setBrightChange() }
            R.id.btnCloseTime -> checkWritePermission { setCloseTime() }
            R.id.btnVoice -> setVoiceSwitch()
            R.id.btnTouchBack -> checkWritePermission { setHapticFeedbackSwitch() }
            R.id.btnWifi -> setWifiSwitch()
            R.id.btnBlueTooth -> setBlueToothSwith()
        }
    }
}
