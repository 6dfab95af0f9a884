/*
 * Base page of MainActivity's pager: inflates the subclass's layout, runs startDo once its views
 * exist, and reports onVisible and onInvisible as the pager shows and hides the page.
 */
package com.velmedex.cyp.battery.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment : Fragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(getLayoutRes(), container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		startDo()
	}

	// The pager's adapter sets the hint on every page it shows or hides.
	override fun setUserVisibleHint(isVisibleToUser: Boolean) {
		super.setUserVisibleHint(isVisibleToUser)
		if (isVisibleToUser) onVisible() else onInvisible()
	}

	protected abstract fun getLayoutRes(): Int

	protected abstract fun startDo()

	protected open fun onVisible() {
	}

	protected open fun onInvisible() {
	}
}
