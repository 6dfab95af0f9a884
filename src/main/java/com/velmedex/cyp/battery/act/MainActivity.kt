/*
 * Home screen with three fragments in a pager tied to a tab bar of custom icon-and-text tabs, and
 * a double back press to exit. init sets the title, builds the pager and then wires the tabs; the
 * tab setup has to come after the pager setup because setupWithViewPager builds the tabs from the
 * pager's adapter. A listener toggles the selected state of each tab's image and text so their
 * selectors can switch appearance. The first tab is marked selected inside the loop because the
 * listener is attached only after the loop. pressTime is the only state kept between back presses.
 */
package com.velmedex.cyp.battery.act

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.adapter.MainAdapter
import com.velmedex.cyp.battery.base.BaseActivity
import com.velmedex.cyp.battery.fragment.ChargeFragment
import com.velmedex.cyp.battery.fragment.HomeFragment
import com.velmedex.cyp.battery.fragment.ModeFragment
import com.velmedex.cyp.battery.utils.showToast
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_main
    }

    // Indexed in step with tabText and with the fragment order in setupViewPager; each holds three
    // entries, which matches the 0..2 loop in setupTabLayout.
    private val tabImage = intArrayOf(R.drawable.selector_tab_image_home, R.drawable.selector_tab_image_mode, R.drawable.selector_tab_image_charge)
    private val tabText = arrayOf("首页", "模式", "充电")

    override fun init() {
        setTitleName(resources.getString(R.string.app_name))
        setupViewPager()
        setupTabLayout()


    }

    private fun setupViewPager() {
        val list = ArrayList<Fragment>().apply {
            add(HomeFragment())
            add(ModeFragment())
            add(ChargeFragment())
        }
        // With a limit of 2 and three pages, every fragment stays alive once it has been created,
        // whichever tab is shown.
        pager.offscreenPageLimit = 2
        pager.adapter = MainAdapter(supportFragmentManager, list)
    }

    private fun setupTabLayout() {
        tabLayout.setupWithViewPager(pager)
        for (i in 0..2) {
            val tab = tabLayout.getTabAt(i)
            tab?.setCustomView(R.layout.tab)
            val img = tab?.customView?.findViewById<ImageView>(R.id.imgTab)
            img?.setImageResource(tabImage[i])
            val text = tab?.customView?.findViewById<TextView>(R.id.tvTab)
            text?.text = tabText[i]
            if (i == 0) {
                img?.isSelected = true
                text?.isSelected = true
            }
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val img = tab?.customView?.findViewById<ImageView>(R.id.imgTab)
                val text = tab?.customView?.findViewById<TextView>(R.id.tvTab)
                img?.isSelected = true
                text?.isSelected = true
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val img = tab?.customView?.findViewById<ImageView>(R.id.imgTab)
                val text = tab?.customView?.findViewById<TextView>(R.id.tvTab)
                img?.isSelected = false
                text?.isSelected = false
            }

        })
    }


    // Time of the last back press that only showed the warning; 0 means there has been none, so
    // the first press always warns.
    private var pressTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only back is handled here; every other key, such as volume, goes to the superclass.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        val curTime = System.currentTimeMillis()
        // First press, or a press more than 2000 ms after the last, only warns and records the
        // time; a second press within 2000 ms exits.
        if (curTime - pressTime > 2000) {
            showToast("再按一次退出程序")
            pressTime = curTime
            return true
        } else {
            finish()
            System.exit(0)
        }
        return super.onKeyDown(keyCode, event)
    }
}
