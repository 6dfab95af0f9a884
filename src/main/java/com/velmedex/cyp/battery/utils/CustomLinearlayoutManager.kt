/*
 * Linear layout manager that reports no vertical scrolling, so its list cannot scroll vertically.
 */
package com.velmedex.cyp.battery.utils

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

class CustomLinearlayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
