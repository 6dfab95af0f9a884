/*
 * Supplies a fixed list of fragments to a pager by position and gives every page the same title.
 */
package com.velmedex.cyp.battery.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MainAdapter(fm: FragmentManager, private var fragmentList: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {
	override fun getItem(position: Int): Fragment = fragmentList[position];

	override fun getCount(): Int = fragmentList.size;

	override fun getPageTitle(position: Int): CharSequence? {
		return "首页"
	}

	override fun getItemId(position: Int): Long {
		super.getItemId(position)
		// Each fragment's hash code serves as its id, so a different fragment at the same position
		// gets a new id; out-of-range positions use the default id.
		if (position < fragmentList.size) {
			return fragmentList[position].hashCode().toLong()
		}
		return super.getItemId(position)
	}
}
