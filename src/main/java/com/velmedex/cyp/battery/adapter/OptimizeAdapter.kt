/*
 * Binds each AppInfo to an item_optimize row by putting its name in tvAppName and its icon in
 * imgAppIcon; a null holder skips binding.
 */
package com.velmedex.cyp.battery.adapter

import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.domain.AppInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OptimizeAdapter : BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.item_optimize) {
	override fun convert(helper: BaseViewHolder?, item: AppInfo?) {
		helper?.setText(R.id.tvAppName, item?.appName)
		helper?.setImageDrawable(R.id.imgAppIcon, item?.drawable)
	}
}
