/*
 * Lets the user pick one of four power modes and toggle automatic low-power switching, applying
 * each mode's device settings through the controller extension functions. startDo must run first:
 * it restores the saved mode and auto flag, marks the saved mode's image as chosen, wires the
 * click handlers and registers with EventBus. A click on a btn view opens a ListDialog whose
 * choice flows into setMode, while a click on an rb view calls setMode directly or, when low power
 * and auto mode are both on, goes through the confirmation in changeMode. setMode works only
 * inside checkWritePermission, where it swaps the chosen image, applies the settings and persists
 * the mode. Low-power events can force long standby while auto mode is on.
 */
package com.velmedex.cyp.battery.fragment

import android.view.View
import android.widget.ImageView
import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.base.BaseActivity
import com.velmedex.cyp.battery.base.BaseFragment
import com.velmedex.cyp.battery.controller.setIsBlueToothOpen
import com.velmedex.cyp.battery.controller.setScreenLightValue
import com.velmedex.cyp.battery.controller.setHapticFeedbackEnable
import com.velmedex.cyp.battery.controller.setScreenOffTime
import com.velmedex.cyp.battery.controller.setIsVoiceOpen
import com.velmedex.cyp.battery.controller.setIsWifiOpen
import com.velmedex.cyp.battery.event.LowPowerEvent
import com.velmedex.cyp.battery.utils.checkWritePermission
import com.velmedex.cyp.battery.utils.showToast
import com.velmedex.cyp.battery.utils.saveIsAutoMode
import com.velmedex.cyp.battery.utils.isAutoMode
import com.velmedex.cyp.battery.utils.saveMode
import com.velmedex.cyp.battery.utils.getMode
import com.velmedex.cyp.battery.utils.MODE_INIT
import com.velmedex.cyp.battery.utils.MODE_INTEL
import com.velmedex.cyp.battery.utils.MODE_LONG
import com.velmedex.cyp.battery.utils.MODE_SLEEP
import com.velmedex.cyp.battery.widget.CommandDialog
import com.velmedex.cyp.battery.widget.ListDialog
import kotlinx.android.synthetic.main.fragment_mode.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ModeFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutRes(): Int = R.layout.fragment_mode
    /**
     * Last value received from LowPowerEvent; it starts false, so the changeMode confirmation
     * cannot appear before the first event arrives.
     */
    private var isLowPower: Boolean = false
    /**
     * Image that currently shows the chosen state; setMode resets it before pointing it at the new
     * mode's image.
     */
    private var selRadioButton: ImageView? = null
    // Mode ids: 5 intelligent saving, 6 long standby, 7 sleep, 8 initial
    private var selMode: Int = 0
    /**
     * Loaded from storage in startDo, flipped by setIsOpenLow and cleared by changeMode.
     */
    private var isAutoMode: Boolean = false
    /**
     * Set in startDo with an unchecked cast, which throws if the host activity is not a
     * BaseActivity.
     */
    private var baseActivity: BaseActivity? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnIntel -> showListDialog(MODE_INTEL)
            // With low power and auto mode both on, a manual choice asks for confirmation because
            // confirming turns auto mode off; the rbLong click below calls setMode directly.
            R.id.rbIntel -> if (isLowPower && isAutoMode) changeMode(MODE_INTEL) else setMode(MODE_INTEL, imgIntel)
            R.id.btnLong -> showListDialog(MODE_LONG)
            R.id.rbLong -> setMode(MODE_LONG, imgLong)
            R.id.btnSleep -> showListDialog(MODE_SLEEP)
            R.id.rbSleep -> if (isLowPower && isAutoMode) changeMode(MODE_SLEEP) else setMode(MODE_SLEEP, imgSleep)
            R.id.btnInit -> showListDialog(MODE_INIT)
            R.id.rbInit -> if (isLowPower && isAutoMode) changeMode(MODE_INIT) else setMode(MODE_INIT, imgInit)
            R.id.tvOpenLow -> baseActivity?.checkWritePermission { setIsOpenLow() }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLowPowerEvent(event: LowPowerEvent) {
        // isLowPower always follows the event; while long standby (6) is selected, nothing else
        // changes.
        isLowPower = event.isLow
        // With long standby already selected, an event only updates the flag, so repeated low
        // events do not reapply the settings.
        if (selMode == MODE_LONG) return
        if (isLowPower && isAutoMode) {
            setMode(MODE_LONG, imgLong)
        }
    }

    private fun changeMode(mode: Int) {
        CommandDialog.newInstance("您已开启低电量自动省电，切换省电模式将关闭低电量自动省电，确定切换吗?")
            .show(fragmentManager, object : CommandDialog.DialogButtonClickListener {
                override fun onClick() {
                    when(mode){
                        MODE_INTEL -> setMode(MODE_INTEL, imgIntel)
                        MODE_LONG -> setMode(MODE_LONG, imgLong)
                        MODE_SLEEP -> setMode(MODE_SLEEP, imgSleep)
                        MODE_INIT -> setMode(MODE_INIT, imgInit)
                    }
                    // Auto mode is cleared and persisted after the confirmed choice, so later
                    // low-power events no longer force long standby over it.
                    isAutoMode = false
                    context?.saveIsAutoMode(isAutoMode)
                    tvOpenLow.text = "关闭"
                    tvOpenLow.isSelected = isAutoMode
                }
            })
    }

    /**
     * Reached only after the write-permission check on the tvOpenLow click; it updates the label,
     * selected state, stored flag and toast together.
     */
    private fun setIsOpenLow() {
        isAutoMode = !isAutoMode
        tvOpenLow.text = if (isAutoMode) "开启" else "关闭"
        tvOpenLow.isSelected = isAutoMode
        context?.saveIsAutoMode(isAutoMode)
        context?.showToast("${if (isAutoMode) "已开启" else "已关闭"}低电量自动省电")
    }

    /**
     * Applies the settings of the given mode once the write-settings permission is granted.
     */
    private fun setMode(mode: Int?, rb: ImageView?) {
        baseActivity?.checkWritePermission {
            // The previous image returns to unchosen before rb takes its place as the selection.
            selRadioButton?.setImageResource(R.mipmap.mode_no_choose)
            // A null mode from ListDialog is kept in memory as MODE_INTEL.
            selMode = mode ?: MODE_INTEL
            selRadioButton = rb
            rb?.setImageResource(R.mipmap.mode_choose)

            // An id outside the four constants still moves the chosen image and is saved, but
            // changes no device settings.
            when (mode) {
                MODE_INTEL -> {
                    context?.setScreenLightValue(0)
                    context?.setScreenOffTime(0)
                    setIsVoiceOpen(true)
                    setIsBlueToothOpen(false)
                    context?.setHapticFeedbackEnable(false)
                    context?.showToast("开启智能省电模式")
                }
                MODE_LONG -> {
                    context?.setScreenLightValue(2)
                    context?.setScreenOffTime(0)
                    setIsVoiceOpen(true)
                    setIsBlueToothOpen(false)
                    setIsWifiOpen(false)
                    context?.setHapticFeedbackEnable(false)
                    context?.showToast("开启超长待机模式")
                }
                MODE_SLEEP -> {
                    context?.setScreenLightValue(0)
                    context?.setScreenOffTime(0)
                    setIsVoiceOpen(false)
                    setIsBlueToothOpen(false)
                    setIsWifiOpen(false)
                    context?.setHapticFeedbackEnable(false)
                    context?.showToast("开启睡眠模式")
                }
                MODE_INIT -> {
                    context?.setScreenLightValue(0)
                    context?.setScreenOffTime(1)
                    setIsVoiceOpen(true)
                    setIsBlueToothOpen(false)
                    setIsWifiOpen(true)
                    context?.setHapticFeedbackEnable(false)
                    context?.showToast("开启初始模式")
                }
            }
            // Persisting here lets getMode restore the same selection on the next startDo.
            context?.saveMode(mode ?: MODE_INIT)
        }
    }

    private fun showListDialog(type: Int) {
        ListDialog.newInstance(type).show(childFragmentManager, object : ListDialog.ButtonClickListener {
            override fun onButtonClick(type: Int?) {
                // ListDialog reports the picked type; it is mapped to the matching image, and any
                // other value falls back to imgIntel.
                setMode(type, when (type) {
                    MODE_INTEL -> imgIntel
                    MODE_LONG -> imgLong
                    MODE_SLEEP -> imgSleep
                    MODE_INIT -> imgInit
                    else -> imgIntel
                })
            }
        })
    }

    override fun startDo() {
        baseActivity = activity as BaseActivity
        // Restores the saved selection before any click listener can change it; it needs the
        // fragment's context to read storage.
        getMode()
        isAutoMode = context?.isAutoMode() ?: false
        tvOpenLow.isSelected = isAutoMode
        tvOpenLow.text = if (isAutoMode) "开启" else "关闭"
        btnIntel.setOnClickListener(this)
        rbIntel.setOnClickListener(this)
        btnLong.setOnClickListener(this)
        rbLong.setOnClickListener(this)
        btnSleep.setOnClickListener(this)
        rbSleep.setOnClickListener(this)
        btnInit.setOnClickListener(this)
        rbInit.setOnClickListener(this)
        tvOpenLow.setOnClickListener(this)

        // Registered last so no event can arrive before the saved mode and auto flag are loaded.
        EventBus.getDefault().register(this)
    }

    private fun getMode() {
        selMode = context?.getMode() ?: MODE_INIT
        // Any stored value other than intelligent, long standby or sleep shows imgInit; without a
        // context selMode falls back to MODE_INIT.
        selRadioButton = when (selMode) {
            MODE_INTEL -> imgIntel
            MODE_LONG -> imgLong
            MODE_SLEEP -> imgSleep
            else -> imgInit
        }
        selRadioButton?.setImageResource(R.mipmap.mode_choose)
    }

    override fun onDestroy() {
        // Unregistering here pairs with the registration in startDo and stops further low-power
        // events from reaching this fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
