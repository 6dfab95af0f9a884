/*
 * Base screen that applies a custom density through DensityUtil, then puts the subclass's layout
 * inside a shared frame with a title and back button. It also reports resume and pause to Umeng
 * analytics. Subclasses supply getLayoutRes and init.
 */
package com.velmedex.cyp.battery.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.velmedex.cyp.battery.App
import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.utils.DensityUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_base.*

abstract class BaseActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		DensityUtil.setCustomDensity(this, App.instance!!, 360)
		setContentView(R.layout.activity_base)
		addChildLayout()
		// init runs last, after the child layout is already in container, so subclasses can reach
		// their views.
		init()
	}

	private fun addChildLayout() {
		// The view is inflated with attachToRoot false and then added explicitly, so container's
		// layout params apply without attaching it twice.
		val view = layoutInflater.inflate(getLayoutRes(), container, false)
		if (view != null) {
			container.addView(view)
			btnBack.setOnClickListener { finish() }
		}
	}

	protected fun setTitleName(title: String?) {
		tvTitle?.text = title
	}

	protected fun setBackBtnVisible() {
		btnBack?.visibility = View.VISIBLE
	}

	protected abstract fun getLayoutRes(): Int;

	protected abstract fun init();

	override fun onResume() {
		super.onResume()
		MobclickAgent.onResume(this)
	}

	override fun onPause() {
		super.onPause()
		MobclickAgent.onPause(this)
	}
}
