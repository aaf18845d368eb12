/*
 * Runs a lock screen that shows battery state in a header, an optional ad news feed and a menu,
 * and unlocks when the user swipes right. onCreate gathers views into the shared ActivityState,
 * connects to the battery manager binder once per process and registers a battery listener.
 * onResume and onPause start and stop a 500 ms refresh timer, the ad view's lifecycle and the
 * flash animation, and onDestroy releases the listener and the ad view. Window focus changes also
 * refresh the state.
 */
package com.oh.app.modules.smartlocker.screen

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.os.RemoteException
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.core.app.BundleCompat

import com.baidu.mobads.sdk.api.CPUWebAdRequestParam
import com.baidu.mobads.sdk.api.CpuAdView
import com.baidu.mobads.sdk.api.MobadsPermissionSettings
import com.oh.app.R
import com.oh.app.modules.smartlocker.view.SlideFlashView
import com.oh.app.modules.smartlocker.view.SlideUnlockLayout
import com.umeng.commonsdk.statistics.common.DeviceConfig

import java.util.Timer

import nc.renaelcrepus.tna.moc.ActivityState
import nc.renaelcrepus.tna.moc.Analytics
import nc.renaelcrepus.tna.moc.AppContextHolder
import nc.renaelcrepus.tna.moc.BaseActivity
import nc.renaelcrepus.tna.moc.BatteryStateHolder
import nc.renaelcrepus.tna.moc.BatteryStateManager
import nc.renaelcrepus.tna.moc.CloseMenuClickListener
import nc.renaelcrepus.tna.moc.ConfigReader
import nc.renaelcrepus.tna.moc.LogUtil
import nc.renaelcrepus.tna.moc.ProviderCaller
import nc.renaelcrepus.tna.moc.ScreenOnCheckTask
import nc.renaelcrepus.tna.moc.ScreenSettings
import nc.renaelcrepus.tna.moc.StateRefreshTask

class Zodiac1Activity : BaseActivity() {

    /**
     * Stays null when no ad app id is configured, so every later use goes through a safe call.
     */
    var cpuAdView: CpuAdView? = null
    val state = ActivityState()
    lateinit var newsContainer: FrameLayout
    lateinit var slideFlashView: SlideFlashView
    /**
     * Starts at 0, so the first check always passes the one-second throttle.
     */
    var lastCheckTime: Long = 0L
    var menuWindow: PopupWindow? = null
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_locker_news_screen)
        /**状态栏设置**/
        ScreenSettings.from(this).prepare().commit()
        /**沉浸式状态栏下为根布局留出状态栏高度**/
        if (ScreenSettings.isImmersive()) {
            // In immersive mode the content would otherwise sit under the status bar, so the root
            // is padded by the bar's height.
            findViewById<View>(R.id.root_view).setPadding(0, ScreenSettings.statusBarHeight, 0, 0)
        }
        /**获取控件**/
        state.activity = this
        state.headerContainer = findViewById(R.id.header_container)
        state.levelLabel = findViewById(R.id.battery_level_label)
        state.batteryView = findViewById(R.id.battery_view)
        state.descLabel1 = findViewById(R.id.desc_label_1)
        state.descLabel2 = findViewById(R.id.desc_label_2)
        // 连接电量状态
        if (BatteryStateHolder.batteryStateManager == null) {
            val uri: Uri = Uri.parse("content://" + AppContextHolder.context.packageName + ".batterystate" + "/")
            val result: Bundle? = ProviderCaller.call(uri, "METHOD_GET_BATTERY_STATE_MANAGER", null, null)
            if (result != null) {
                val binder: IBinder? = BundleCompat.getBinder(result, "EXTRA_KEY_BINDER")
                if (binder != null) {
                    try {
                        // A failed linkToDeath is only logged, and the interface is still stored
                        // below.
                        binder.linkToDeath(BatteryStateHolder.BinderDeathRecipient, 1)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                    BatteryStateHolder.batteryStateManager = BatteryStateManager.Stub.asInterface(binder)
                }
            }
        }
        val batteryStateManager: BatteryStateManager? = BatteryStateHolder.batteryStateManager
        // Charging defaults to false when no manager could be obtained or the remote call fails.
        state.charging = if (batteryStateManager != null) {
            try {
                batteryStateManager.isCharging()
            } catch (e: RemoteException) {
                e.printStackTrace()
                false
            }
        } else {
            false
        }
        // Paired with the unregister in onDestroy.
        BatteryStateHolder.dispatcher.register(state.batteryListener)
        state.refresh()
        /**初始化广告**/
        newsContainer = findViewById(R.id.news_container_view)
        slideFlashView = findViewById(R.id.flash_layout)
        val appId: String = ConfigReader.getString("", "Application", "Ads", "BaiduAd", "AppId")
        val channelId: Int = ConfigReader.getInt(1022, "Application", "Ads", "BaiduAd", "ChannelId")
        // The ad permissions and the ad view are set up only when a non-empty app id is read from
        // config.
        if (!TextUtils.isEmpty(appId)) {
            MobadsPermissionSettings.setPermissionReadDeviceID(true)
            MobadsPermissionSettings.setPermissionAppList(true)
            MobadsPermissionSettings.setPermissionLocation(true)
            MobadsPermissionSettings.setPermissionStorage(true)
            val requestParam: CPUWebAdRequestParam =
                CPUWebAdRequestParam.Builder().setCustomUserId(DeviceConfig.getDeviceIdForGeneral(this)).build()
            cpuAdView = CpuAdView(this, appId, channelId, requestParam)
            newsContainer.addView(cpuAdView)
        }
        /**弹出设置弹框**/
        findViewById<View>(R.id.news_screen_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The popup is built on the first tap and reused after that.
                if (menuWindow == null) {
                    val menuView: View = LayoutInflater.from(this@Zodiac1Activity)
                        .inflate(R.layout.smart_locker_news_screen_menu, null)
                    menuView.findViewById<View>(R.id.close_screen_lock_view)
                        .setOnClickListener(CloseMenuClickListener(this@Zodiac1Activity))
                    menuWindow = PopupWindow(menuView)
                    menuWindow!!.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    menuWindow!!.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    menuWindow!!.setFocusable(true)
                    menuWindow!!.setOutsideTouchable(true)
                    // A background drawable together with outside-touchable lets a tap outside the
                    // popup dismiss it.
                    menuWindow!!.setBackgroundDrawable(BitmapDrawable())
                    menuWindow!!.update()
                }
                if (!menuWindow!!.isShowing()) {
                    val density: Float = resources.displayMetrics.density
                    // The offset scales with density: at density 2.0 the popup opens 50 px to the
                    // left of the menu button.
                    menuWindow!!.showAsDropDown(v, (-25 * density).toInt(), 0)
                }
            }
        })
        /**滑动解锁**/
        val slideLayout: SlideUnlockLayout = findViewById(R.id.root_view)
        slideLayout.setUpEnabled(false) // 禁止上划解锁
        slideLayout.setRightEnabled(true) // 允许右划解锁
        // Only a right swipe unlocks; any other reported position clears the unlocking flag and
        // scrolls the layout back to its origin.
        slideLayout.setSlideListener { position ->
            if (position == SlideUnlockLayout.POSITION_RIGHT) {
                unlock()
            } else {
                slideLayout.unlocking = false
                slideLayout.scrollTo(0, 0)
            }
        }
        /**埋点**/
        Analytics.logEvent("smartlock_page_viewed", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A cancelled Timer cannot be scheduled again, so it is nulled here and onResume creates a
        // new one.
        state.refreshTimer?.cancel()
        state.refreshTimer = null
        state.destroyed = true
        BatteryStateHolder.dispatcher.unregister(state.batteryListener)
        cpuAdView?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The timer stops while the screen is hidden, so the 500 ms refresh task does not run in
        // the background.
        state.refreshTimer?.cancel()
        state.refreshTimer = null
        cpuAdView?.onPause()
        // Stops the flash animation; onResume restarts it with start().
        slideFlashView.running = false
    }

    override fun onResume() {
        super.onResume()
        state.let {
            if (null == it.refreshTimer) {
                it.refreshTimer = Timer()
            }
            try {
                // Runs at once and then every 500 ms; if scheduling throws, the timer is cancelled
                // and dropped so the next resume starts clean.
                it.refreshTimer?.schedule(StateRefreshTask(it), 0, 500L)
            } catch (e: Throwable) {
                it.refreshTimer?.cancel()
                it.refreshTimer = null
                LogUtil.error("onResume(), e = ", e)
            }
        }
        cpuAdView?.onResume()
        slideFlashView.start()
        checkToLoadNews()
    }

    private fun checkToLoadNews() {
        val currentTime: Long = System.currentTimeMillis()
        // Calls within one second of the last counted check are ignored; for example, with the
        // last check at 10,000 ms a call at 10,800 ms is skipped and one at 11,200 ms proceeds.
        if ((currentTime - lastCheckTime) > 1000L) {
            try {
                val powerManager: PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                // lastCheckTime is updated only when the screen is on, so checks made while the
                // screen is off do not start the throttle window.
                if (powerManager.isScreenOn) {
                    lastCheckTime = currentTime
                    Analytics.logEvent("ad_smartlock_should_viewed2", null)
                } else {
                    // When the screen is off, the decision is handed to a delayed task 500 ms
                    // later, with the time of this check passed along.
                    handler.postDelayed(ScreenOnCheckTask(this, powerManager, currentTime), 500L)
                }
            } catch (e: Throwable) {
                LogUtil.error("checkToLoadNews(), e = ", e)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The ad view gets the key first; if it consumes it, the activity does not act on it, and
        // with no ad view the Elvis default sends the key to super.
        if (cpuAdView?.onKeyBackDown(keyCode, event) ?: false) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Refreshes on both gaining and losing focus, alongside the periodic timer refresh.
        state.refresh()
    }
}
