/*
 * Static screen that inflates its tips layout, sets a fixed title and shows the back button.
 */
package com.velmedex.cyp.battery.act

import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.base.BaseActivity

class BatteryTipsActivity : BaseActivity() {
  override fun getLayoutRes(): Int {
    return R.layout.activity_battery_tips
  }

  override fun init() {
    setTitleName("电池小贴士")
    setBackBtnVisible()
  }

}
