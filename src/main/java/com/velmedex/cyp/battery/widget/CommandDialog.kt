/*
 * Shows a confirmation dialog with a message and one command button, built through newInstance,
 * which puts both texts in the fragment arguments. show stores the listener and displays the
 * dialog. Pressing the command button calls the listener and then dismisses, while cancel only
 * dismisses.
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
import kotlinx.android.synthetic.main.dialog_command.*

class CommandDialog : DialogFragment(), View.OnClickListener {

    // Held only in this field and not in the arguments, so it is null on a dialog the system
    // recreates, and the command button then just dismisses.
    private var l: DialogButtonClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bran_online_supervise_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_command, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val msg = arguments?.getString("msg")
        tvMsg.text = msg
        val command = arguments?.getString("command")
        btnCommand.text = command
        btnCommand.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val dm = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(dm)
            // The window is 85% of the screen width with wrapped height; on a 1080-pixel-wide
            // screen that is 918 pixels.
            dialog!!.window!!.setLayout((dm.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun show(fm: FragmentManager?, l: DialogButtonClickListener) {
        this.l = l
        val ft = fm?.beginTransaction()
        ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        super.show(fm, "")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCommand -> {
                l?.onClick()
                dismiss()
            }
            R.id.btnCancel -> {
                dismiss()
            }
        }
    }

    companion object {
        /**
         * commandText defaults to a fixed label. Passing null stores null, and the button then
         * shows no text.
         */
        fun newInstance(msg: String, commandText: String? = "确定"): CommandDialog {
            return CommandDialog().apply {
                val b = Bundle().apply {
                    putString("msg", msg)
                    putString("command", commandText)
                }
                arguments = b
            }
        }
    }

    interface DialogButtonClickListener {
        fun onClick()
    }
}
