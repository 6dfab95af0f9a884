/*
 * Shows a three-stage charging progress row of fast, loop and keep, each with a circle and an
 * icon, and reports taps on the circles to one registered listener. setCurrentState redraws the
 * whole row from a stage code. It first resets every stage to disabled, then marks the earlier
 * stages finished, and spins the circle of the current stage with one shared rotation animator.
 * Because there is only one animator, starting it on a new circle stops the spin on the previous
 * one.
 */
package com.velmedex.cyp.battery.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.utils.CHARGE_FAST
import com.velmedex.cyp.battery.utils.CHARGE_FINISH
import com.velmedex.cyp.battery.utils.CHARGE_KEEP
import com.velmedex.cyp.battery.utils.CHARGE_LOOP
import kotlinx.android.synthetic.main.charge_process.view.*

class ChargeProcessView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), View.OnClickListener {

    // Only one listener is kept, so setting another replaces it. While it is null, taps on the
    // circles do nothing.
    private var l: ProcessClickListener? = null
    // One animator serves all three circles, so at most one circle rotates at a time; startAnim
    // retargets it.
    private val anim = ObjectAnimator()

    init {
        // Must run before the click listeners below are set, since the circles are looked up in
        // the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.charge_process, this, true)
        imgCircleFast.setOnClickListener(this)
        imgCircleLoop.setOnClickListener(this)
        imgCircleKeep.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The codes sent are 1 fast, 2 loop, 3 keep.
        when (v?.id) {
            R.id.imgCircleFast -> {
                l?.onProcessClick(CHARGE_FAST)
            }
            R.id.imgCircleLoop -> {
                l?.onProcessClick(CHARGE_LOOP)
            }
            R.id.imgCircleKeep -> {
                l?.onProcessClick(CHARGE_KEEP)
            }
        }
    }


    fun setOnProcessClickListener(l: ProcessClickListener) {
        this.l = l
    }

    // For example, CHARGE_KEEP marks fast and loop finished, turns both line backgrounds white and
    // spins the keep circle, while CHARGE_FINISH stops the spin and marks all three finished. Any
    // other value leaves every stage disabled and does not touch the animator.
    fun setCurrentState(state: Int) {
        // Resetting every stage first keeps lit icons from the previous state from staying on
        // screen.
        setDisable()
        when (state) {
            CHARGE_FAST -> {
                setStatus(imgCircleFast, imgFast, R.mipmap.charge_fast_light)
            }
            CHARGE_LOOP -> {
                fastFinish()
                setStatus(imgCircleLoop, imgLoop, R.mipmap.charge_loop_light)
            }
            CHARGE_KEEP -> {
                fastFinish()
                loopFinish()
                setStatus(imgCircleKeep, imgKeep, R.mipmap.charge_keep_light)
            }
            CHARGE_FINISH -> {
                if (anim.isRunning) anim.cancel()
                fastFinish()
                loopFinish()
                keepFinish()
            }
        }
    }

    // The circle gets the animation image and starts rotating, and the icon switches to its lit
    // version.
    private fun setStatus(circle: ImageView, img: ImageView, imgId: Int) {
        circle.setImageResource(R.mipmap.charge_circle_anim)
        startAnim(circle)
        img.setImageResource(imgId)
    }

    fun setDisable() {
        imgCircleFast.setImageResource(R.mipmap.charge_state_disable)
        imgFast.setImageResource(R.mipmap.charge_fast)
        // A line background is translucent white while disabled and opaque white once the stage
        // before it finishes.
        line1.background = ColorDrawable(Color.parseColor("#66ffffff"))

        imgCircleLoop.setImageResource(R.mipmap.charge_state_disable)
        imgLoop.setImageResource(R.mipmap.charge_loop)
        line2.background = ColorDrawable(Color.parseColor("#66ffffff"))

        imgCircleKeep.setImageResource(R.mipmap.charge_state_disable)
        imgKeep.setImageResource(R.mipmap.charge_keep)
    }

    // One full turn per second with linear timing and repeatCount INFINITE, so it spins until
    // cancelled.
    private fun startAnim(imgV: ImageView) {
        if (anim.isRunning) anim.cancel()
        anim.apply {
            target = imgV
            setPropertyName("rotation")
            setFloatValues(0f, 360f)
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    private fun fastFinish() {
        imgCircleFast.setImageResource(R.mipmap.charge_state_finish)
        imgFast.setImageResource(R.mipmap.charge_fast_light)
        line1.background = ColorDrawable(Color.WHITE)
    }

    private fun loopFinish() {
        imgCircleLoop.setImageResource(R.mipmap.charge_state_finish)
        imgLoop.setImageResource(R.mipmap.charge_loop_light)
        line2.background = ColorDrawable(Color.WHITE)
    }

    // Keep has no line after it, so only its two images change.
    private fun keepFinish() {
        imgCircleKeep.setImageResource(R.mipmap.charge_state_finish)
        imgKeep.setImageResource(R.mipmap.charge_keep_light)
    }


    interface ProcessClickListener {
        /**
         * @param process     1 fast, 2 loop, 3 keep
         */
        fun onProcessClick(process: Int)
    }
}
