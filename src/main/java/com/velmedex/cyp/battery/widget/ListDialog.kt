/*
 * Shows the settings of one power-saving mode in a dialog and lets the user apply or close it.
 * newInstance stores the mode code in the arguments, and onViewCreated reads it back. setMode then
 * fills the title and the brightness, close time, voice, Bluetooth, Wi-Fi and haptic rows with
 * fixed labels for that mode. Apply passes the same code to the listener before dismissing, while
 * close only dismisses.
 */
package com.velmedex.cyp.battery.widget

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.utils.MODE_INIT
import com.velmedex.cyp.battery.utils.MODE_INTEL
import com.velmedex.cyp.battery.utils.MODE_LONG
import com.velmedex.cyp.battery.utils.MODE_SLEEP
import kotlinx.android.synthetic.main.dialog_list.*

class ListDialog : DialogFragment(), View.OnClickListener {

    private var l: ButtonClickListener? = null
    // Stays null if the dialog has no arguments; if the arguments lack the key, getInt yields 0
    // instead.
    private var type: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bran_online_supervise_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnClose.setOnClickListener(this)
        btnApply.setOnClickListener(this)
        // Must be set before setMode, which switches on it.
        type = arguments?.getInt("type")
        setMode()
    }

    private fun setMode() {
        // A code matching none of the four modes sets no text, so the title and rows keep whatever
        // the layout defines.
        when (type) {
            MODE_INTEL -> {
                tvBrightness.text = "自动"
                tvCloseTime.text = "30s"
                tvVoice.text = "开"
                tvBlueTooth.text = "关"
                tvWifi.text = "不改变"
                tvHaptic.text = "关"
                tvTitle.text = "智能省电模式"
            }
            MODE_LONG -> {
                tvBrightness.text = "25%"
                tvCloseTime.text = "30s"
                tvVoice.text = "开"
                tvBlueTooth.text = "关"
                tvWifi.text = "关"
                tvHaptic.text = "关"
                tvTitle.text = "超长待机模式"
            }
            MODE_SLEEP -> {
                tvBrightness.text = "自动"
                tvCloseTime.text = "30s"
                tvVoice.text = "关"
                tvBlueTooth.text = "关"
                tvWifi.text = "关"
                tvHaptic.text = "关"
                tvTitle.text = "睡眠模式"
            }
            MODE_INIT -> {
                tvBrightness.text = "自动"
                tvCloseTime.text = "1m"
                tvVoice.text = "开"
                tvBlueTooth.text = "关"
                tvWifi.text = "开"
                tvHaptic.text = "关"
                tvTitle.text = "初始模式"
            }
        }
    }


    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val dm = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(dm)
            // The window is 91% of the screen width with wrapped height; for 1080 pixels that is
            // 982.8, truncated to 982.
            dialog!!.window!!.setLayout((dm.widthPixels * 0.91).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    // The listener may be null, and apply then only dismisses the dialog.
    fun show(fm: FragmentManager?, l: ButtonClickListener?) {
        this.l = l
        val ft = fm?.beginTransaction()
        ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        super.show(fm, "")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnClose -> {
                dismiss()
            }
            R.id.btnApply -> {
                // The code is passed back unchanged and may be null when the dialog was created
                // without arguments.
                l?.onButtonClick(type)
                dismiss()
            }
        }
    }

    companion object {
        fun newInstance(type: Int): ListDialog {
            return ListDialog().apply {
                val b = Bundle().apply {
                    putInt("type", type)
                }
                arguments = b
            }
        }
    }

    interface ButtonClickListener {
        fun onButtonClick(type: Int?)
    }
}
