/*
 * Shows battery level, temperature, charging state, plug type and an estimated remaining charge
 * time, updated from system battery broadcasts. startDo registers an inner BatteryReceiver. Each
 * broadcast becomes a BatteryInfo, is compared with the last percentage held in the fragment, and
 * is passed to showBatteryInfo. showBatteryInfo redraws the views and picks a stage on the
 * progress view, and tapping a stage opens an explanatory popup. The receiver is unregistered in
 * onDestroyView, and the charger animation runs only while the fragment is visible.
 */
package com.velmedex.cyp.battery.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.BatteryManager
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.velmedex.cyp.battery.App
import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.base.BaseFragment
import com.velmedex.cyp.battery.domain.BatteryInfo
import com.velmedex.cyp.battery.utils.DensityUtil
import com.velmedex.cyp.battery.utils.LoggerE
import com.velmedex.cyp.battery.utils.CHARGE_FAST
import com.velmedex.cyp.battery.utils.CHARGE_FINISH
import com.velmedex.cyp.battery.utils.CHARGE_KEEP
import com.velmedex.cyp.battery.utils.CHARGE_LOOP
import com.velmedex.cyp.battery.utils.formartTime
import com.velmedex.cyp.battery.utils.formatTemperature
import com.velmedex.cyp.battery.widget.ChargeProcessView
import kotlinx.android.synthetic.main.fragment_charge.*

class ChargeFragment : BaseFragment() {

    private var broadcast: BatteryReceiver? = null

    // Starts at -1, which no real percentage equals, so the first broadcast always counts as a
    // change and fills in the level views.
    private var percent: Int = -1//电量百分比
    // Set by the receiver before each showBatteryInfo call; when false the energy view and
    // percentage text are left as they were.
    private var isPercentChange: Boolean = false//百分比发生改变


    override fun startDo() {
        registBroadcast()
        processView.setOnProcessClickListener(object : ChargeProcessView.ProcessClickListener {
            override fun onProcessClick(process: Int) {
                //点击进度条
                showPop(process)
            }

        })
    }

    private fun showPop(process: Int) {
        val contentView = View.inflate(context, R.layout.pop, null)
        val img = contentView.findViewById<ImageView>(R.id.imgPop)!!
        val tv = contentView.findViewById<TextView>(R.id.tvPop)!!
        // Image and text are chosen separately: CHARGE_KEEP gets the right arrow but the last
        // text, and CHARGE_LOOP gets the middle arrow.
        img.setImageResource(
            when (process) {
                CHARGE_FAST -> R.mipmap.toast_left
                CHARGE_KEEP -> R.mipmap.toast_right
                else -> R.mipmap.toast_mid
            }
        )
        tv.text = when (process) {
            CHARGE_FAST -> "当手机电量低于80%时为提高充电效率，会在安全允许范围内以最快的速度为手机充电"
            CHARGE_LOOP -> "当手机电量即将充满，电压已达到峰值，会智能减小电流直到充满为止"
            else -> "当手机电量充满后仍以较小的电流来为电池充电，确保能让电子保持流动延长电池使用寿命"
        }
        // Popup is six sevenths of the view width at a fixed 173:642 height ratio; a 700 px view
        // gives w = 600 and h = 600 * 173 / 642 = 161 by integer division.
        val w = processView.width - processView.width / 7
        val h = w * 173 / 642
        val pop = PopupWindow(contentView, w, h)
        //popupWindow默认的背景需要手动设置一个空的
        pop.setBackgroundDrawable(ColorDrawable())
        //设置外部可触摸
        pop.isOutsideTouchable = true
        var offsetX = (DensityUtil.screenWidth(App.instance) - w) / 2
        // The negative y offset lifts the popup from below the anchor to above it; x centres it
        // against the screen width.
        var offsetY = -processView.height - h
        LoggerE("w=${w} h=$h x=$offsetX y=$offsetY")
        pop.showAsDropDown(processView, offsetX, offsetY)

    }

    /**
     * 启动电池广播接收器
     */
    private fun registBroadcast() {
        broadcast = BatteryReceiver()
        val intentFilter = IntentFilter()
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        context?.registerReceiver(broadcast, intentFilter)
    }

    private fun showBatteryInfo(info: BatteryInfo) {
        if (isPercentChange) {
            chargerView.setEnergy(info.percent)
            tvBatteryEnergy.text = "${info.percent}%"

        }
        tvTemperature.text = "${formatTemperature(info.temperature)}℃"
        // FULL counts as charging, so a full phone still on power keeps the charging views.
        var isCharge =
            (info.status == BatteryManager.BATTERY_STATUS_CHARGING || info.status == BatteryManager.BATTERY_STATUS_FULL)
        chargerView.setCharging(isCharge)
        // INVISIBLE rather than GONE keeps the tips' layout space, so nearby views don't shift
        // when charging starts or stops.
        chargeTips.visibility = if (isCharge) View.VISIBLE else View.INVISIBLE
        if (isCharge) {
            if (info.status == BatteryManager.BATTERY_STATUS_FULL) {
                imgChargeState.setImageResource(R.mipmap.charge_batter_state_finish)
                tvChargeState.text = "充电完成"
                tvChargeRemainTime.text = "充电预估0h0m"
                processView.setCurrentState(CHARGE_FINISH)
            } else {
                tvChargeState.text = "充电中"
                imgChargeState.setImageResource(R.mipmap.charge_batter_state_charge)
                // Stage by percentage: 0-79 fast, 80-94 loop, 95-99 keep, 100 finish; for example
                // 85 gives CHARGE_LOOP.
                processView.setCurrentState(
                    when {
                        info.percent < 80 -> CHARGE_FAST
                        info.percent < 95 -> CHARGE_LOOP
                        info.percent < 100 -> CHARGE_KEEP
                        else -> CHARGE_FINISH
                    }
                )
            }
            imgChargePlug.setImageResource(
                when (info.plugType) {
                    BatteryManager.BATTERY_PLUGGED_USB -> R.mipmap.charge_usb
                    BatteryManager.BATTERY_PLUGGED_WIRELESS -> R.mipmap.charge_wireless
                    else -> R.mipmap.charge_ac
                }
            )
            tvChargePlug.text = "正在使用${
            when (info.plugType) {
                BatteryManager.BATTERY_PLUGGED_USB -> "usb"
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> "无线"
                else -> "充电器"
            }
            }充电"
            // Estimate falls linearly to 0 at full from 130 on AC or 205 otherwise, using the
            // stored percent; at 40% on AC that is 130 - 52 = 78 passed to formartTime.
            tvChargeRemainTime.text = "充电预估${
            if (info.plugType == BatteryManager.BATTERY_PLUGGED_AC)
                "${formartTime(130 - percent * 130 / 100)}"
            else
                "${formartTime(205 - percent * 205 / 100)}"
            }"
        } else {
            tvChargeState.text = "放电中"
            imgChargeState.setImageResource(R.mipmap.charge_batter_state_discharge)

            // While discharging, the plug and remaining-time views keep their last values; only
            // state text, image and progress view change.
            processView.setDisable()
        }

    }

    override fun getLayoutRes(): Int = R.layout.fragment_charge
    override fun onVisible() {
        super.onVisible()
        // Safe calls because the synthetic view can be null if visibility changes while no view
        // exists.
        chargerView?.startAnim()
    }

    override fun onInvisible() {
        chargerView?.stopAnim()

    }

    /**
     * 利用内部类实现的广播接收器
     * @see android.content.BroadcastReceiver
     * @see [android.content.ContextWrapper.registerReceiver]
     */
    inner class BatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The 0 and 1 fallbacks apply only when the intent has no extras bundle; a missing key
            // inside a bundle reads as 0. Level 45 with scale 50 gives 90.
            val level = intent.extras?.getInt("level") ?: 0
            val scale = intent.extras?.getInt("scale") ?: 1
            val batteryPercent = level * 100 / scale//百分比
            val status = intent.extras?.getInt("status") ?: 0
            val temperature = intent.extras?.getInt("temperature") ?: 0
            val plugType = intent.extras?.getInt("plugged") ?: 0
            val info = BatteryInfo(batteryPercent, 0, 0, temperature, plugType, status)
            // Computed before percent is overwritten; swapping these steps would make every
            // broadcast look unchanged.
            isPercentChange = (percent != batteryPercent)
            if (percent != batteryPercent) {
                percent = batteryPercent
            }
            showBatteryInfo(info)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (null != broadcast) {
            // Stops broadcasts reaching showBatteryInfo once the views are gone, since the inner
            // receiver holds the fragment.
            context?.unregisterReceiver(broadcast)
        }
    }
}
