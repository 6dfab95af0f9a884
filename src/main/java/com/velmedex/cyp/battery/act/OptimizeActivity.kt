/*
 * Runs a one-shot battery optimization. While two rotation animations spin, a worker thread
 * collects the apps in recent usage stats, kills their background processes and measures the
 * change in available memory in MB. Back on the UI thread, a gain plus at least 20 s since the
 * last saved optimize time fills the list, which is then emptied item by item before the time is
 * saved and the result screen opens. Otherwise the result screen opens at once. init must create
 * the Handler before setupAnim, because setupAnim starts the cleanup whose animation posts to that
 * Handler.
 */
package com.velmedex.cyp.battery.act

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.view.animation.LinearInterpolator
import com.velmedex.cyp.battery.App
import com.velmedex.cyp.battery.R
import com.velmedex.cyp.battery.adapter.OptimizeAdapter
import com.velmedex.cyp.battery.base.BaseActivity
import com.velmedex.cyp.battery.domain.AppInfo
import com.velmedex.cyp.battery.utils.CustomLinearlayoutManager
import com.velmedex.cyp.battery.utils.getLastOptimizeTime
import com.velmedex.cyp.battery.utils.saveLastOptimizeTime
import com.velmedex.cyp.battery.utils.startAct
import kotlinx.android.synthetic.main.activity_optimize.*

class OptimizeActivity : BaseActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_optimize
    }
    // Bound to the main looper in init; it drives the timed removals in startCleanAnim.
    private var handle : Handler? = null
    /**
     * 动画
     */
    private var outAnim: ObjectAnimator? = null
    private var swipAnim: ObjectAnimator? = null
    // Filled on the UI thread with the killed apps and emptied one item per tick by
    // startCleanAnim.
    internal var madapter: OptimizeAdapter? = null
    override fun init() {
        // 设置标题
        setTitleName("耗电优化")
        // 设置返回按钮可见
        setBackBtnVisible()
        setupRv()
        handle = Handler(mainLooper)
        setupAnim()
    }

    private fun setupRv() {
        recyclerView.layoutManager = CustomLinearlayoutManager(this)
        madapter = OptimizeAdapter()
        recyclerView.adapter = madapter
    }

    private fun startClean() {
        // 开启一个线程去执行清理任务
        Thread(object : Runnable {
            override fun run() {
                // Keeps the apps that were killed so the UI thread can show exactly those entries.
                val clearList = ArrayList<AppInfo>()
                // 该方法获取历史使用情况，也就是最近使用的情况
                val list = usageStatsList// 得到一个集合，至于为甚么要为一个集合，因为是获取最近使用的一部分
                //的应用，就是最近运行过的应用
                val service = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager// 得到AM
                for (stats in list) {
                    // 排除自己
                    if (TextUtils.equals(stats.packageName, "com.battery.detection")) {
                        continue
                    }
                    // This is a substring match, so any package with android anywhere in its name
                    // is skipped.
                    if (stats.packageName.contains("android")) continue
                    // 根据程序包名获取AppInfo对象
                    val appInfo = getAppInfo(stats.packageName)
                    if (appInfo != null) {
                        clearList.add(appInfo)
                    }
                }
                // Both samples are whole MB. For example, 1500 before and 1620 after gives
                // clearAvail 120, while no change or a drop gives 0 or less and skips the
                // animation.
                val beforeMemory = availMemory// 得到应用之前的内存
                for (item in clearList) {
                    // 杀死后台进程
                    service.killBackgroundProcesses(item.packageName)// 杀死应用程序
                }
                // 清理过后的内存大小，这个运行内存进行了清理之后才能进行获取
                val afterMemory = availMemory
                // 得到的结果就是工作管理器清理了多少内存
                val clearAvail = afterMemory - beforeMemory// 清理过后的可用内存，减去清理之前的可用内存得到结果
                // 更新UI
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // For example, a run 15 000 ms after the last saved time fails the 20 s
                        // check and goes straight to the result screen even when memory was freed.
                        val clearTime = System.currentTimeMillis() - getLastOptimizeTime()
                        // 20秒时间
                        if (clearAvail > 0 && clearTime >= 20 * 1000) {
                            // 开启清理动画
                            madapter?.replaceData(clearList)
                            startCleanAnim()
                        } else {
                            // 跳转到清理完成页面
                             startAct(OptimizeResultActivity::class.java)
                            finish()
                        }
                    }
                })
            }
        }).start()
    }

    private fun startCleanAnim() {
        // The first removal comes after 800 ms and then one every 540 ms. With three apps,
        // removals happen at 800, 1340 and 1880 ms, and the tick at 2420 ms finds the list empty
        // and finishes. The runnable reposts itself only while the activity is not finishing,
        // which ends the loop.
        handle?.postDelayed(object : Runnable {
            override fun run() {
                if ((madapter?.data?.size ?: 0) > 0) {
                    madapter?.remove(0)
                } else {
                    // 保存清理时间
                    saveLastOptimizeTime(System.currentTimeMillis())
                    startAct(OptimizeResultActivity::class.java)
                    finish()
                }
                if (!isFinishing) {
                    handle?.postDelayed(this, 540L)
                }
            }
        }, 800L)
    }

    // Returns null for a package owned by the system UID or when any lookup throws, such as for a
    // missing package. If App.instance is null, info is null and the !! throws, which is caught
    // and also gives null.
    internal fun getAppInfo(packageName: String): AppInfo? {
        // 根据包名获取ApplicationInfo
        try {
            val info = App.instance?.packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            if (info != null && info.uid == Process.SYSTEM_UID) return null
            // 根据ApplicationInfo获取应用程序名称
            val name = packageManager.getApplicationLabel(info!!)
            // 根据ApplicationInfo获取应用程序图标
            val icon = packageManager.getApplicationIcon(packageName)
            return AppInfo(icon, name.toString(), packageName)
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * 获取可用内存
     */
    internal val availMemory: Long
        get() {
            val service = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager// 得到AM工作管理器
            val memoryInfo = ActivityManager.MemoryInfo()// 得到存储对象
            service.getMemoryInfo(memoryInfo)// 给存储对象赋值
            // availMem is in bytes and integer division truncates it to whole MB; for example, 1
            // 610 612 736 bytes gives 1536.
            return memoryInfo.availMem / (1024 * 1024)// 单位换算
        }

    /**
     * 获取最近的应用使用统计集合
     */
    internal val usageStatsList: List<UsageStats>
        get() {
            val manager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val time = System.currentTimeMillis()
            // Queries daily-interval stats over the 10 000 ms before now. If this returns nothing,
            // clearList stays empty and no process is killed.
            return manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time)
        }

    private fun setupAnim() {
        // The outer ring turns backwards once per 3500 ms and the sweep turns forwards once per
        // 1000 ms, both repeating until onDestroy cancels them.
        outAnim = ObjectAnimator.ofFloat(imgOuter, "rotation", 360f, 0f)
        outAnim?.duration = 3500
        outAnim?.interpolator = LinearInterpolator()
        outAnim?.repeatCount = ValueAnimator.INFINITE

        swipAnim = ObjectAnimator.ofFloat(imgSwip, "rotation", 0f, 360f)
        swipAnim?.duration = 1000
        swipAnim?.interpolator = LinearInterpolator()
        swipAnim?.repeatCount = ValueAnimator.INFINITE

        swipAnim?.start()
        outAnim?.start()

        // The cleanup starts only after both animations are running, so they spin while the worker
        // thread runs.
        startClean()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both animators repeat forever, so they are cancelled here when the activity is
        // destroyed.
        outAnim?.cancel()
        swipAnim?.cancel()


    }


}
