/*
 * Hosts a side drawer and a three-page ViewPager for network management, speed testing and
 * data-usage monitoring, with a tab bar that stays in step with the pager in both directions.
 * Setup builds the drawer, pager and tabs, sends the launching intent's mode extra to a page or
 * screen, and asks Google Play for an in-app update. The pager adapter stores each fragment
 * instance it hands out in the activity's fields. Page selection and onActivityResult then forward
 * work to those fields, and a fragment starts its work only while its page is current. An
 * install-state listener completes a downloaded update and is unregistered on destroy.
 */
package com.cylerix.android.keepwifi.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.ui.home.FlowMonitoringFragment
import com.cylerix.android.keepwifi.ui.home.NetManageFragment
import com.cylerix.android.keepwifi.ui.home.WifiSpeedFragment
import com.cylerix.android.keepwifi.ui.network.wifi.WifiSafeguard2Activity
import com.cylerix.android.keepwifi.ui.permission.PermissionControllActivity
import app.util.ServiceUtils
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import app.log.ThrottledLog
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import app.util.DeviceUtils
import com.tabkit.android.listener.OnTabSelectListener
import com.tabkit.android.listener.PickerItem
import app.language.item.LanguageItem
import app.download.AutoStartPermission
import app.util.view.setGone
import permission.guide.PermissionHomeFragment
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {
    /**
     * Set by MainPagerAdapter.instantiateItem when it first sees a new instance. The field is null
     * until the pager builds that page, so every use goes through a safe call. The same holds for
     * the next two fields.
     */
    private var netManageFragment: NetManageFragment? = null
    private var wifiSpeedFragment: WifiSpeedFragment? = null
    private var flowMonitoringFragment: FlowMonitoringFragment? = null
    /**
     * Request code for startUpdateFlowForResult. onActivityResult does not handle this code; it
     * only logs it.
     */
    private val updateRequestCode = 1000086
    /**
     * Kept so that InstallStateListener and onDestroy can unregister the same object that
     * checkAppUpdate registered. Each call to checkAppUpdate replaces it.
     */
    var installStateListener: InstallStateUpdatedListener? = null

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
    }

    override fun initListeners() {
        AutoStartPermission.checkAutoStartPermission(applicationContext)
        // The permission dialog starts with the notification step, so it shows while notifications are off.
        if (!PermissionsHelper.isNotificationEnabled(this)) PermissionHomeFragment().show(supportFragmentManager)
        // Handles the intent that started the activity; later intents arrive through onNewIntent.
        jumpToTab(intent)
        checkAppUpdate()
    }

    /**
     * Update info comes back asynchronously, and the listeners below run when the task settles. An
     * available update starts an immediate update flow. A developer-triggered update already in
     * progress is completed at once. Any other result is only logged.
     */
    private fun checkAppUpdate() {
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        appUpdateManager.let {
            val appUpdateInfoTask = it.appUpdateInfo
            // Runs after success and after failure alike, and only logs.
            appUpdateInfoTask.addOnCompleteListener {
                L.log("checkUpdate gp addOnCompleteListener  ")
            }
            appUpdateInfoTask.addOnFailureListener { err ->
                L.log("checkUpdate gp addOnFailureListener >> err=$err ")
            }
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                L.log("checkUpdate gp addOnSuccessListener >> updateAvailability:${appUpdateInfo.updateAvailability()} ")
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // The coroutine belongs to the activity's lifecycleScope, so it is cancelled
                    // if the activity is destroyed first.
                    lifecycleScope.launch(Dispatchers.Default) {
                        val options = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE)
                        // Lets asset packs be deleted to free storage for the update.
                        options.setAllowAssetPackDeletion(true)
                        // `it` is the AppUpdateManager from the enclosing let, because this lambda
                        // names its own parameter appUpdateInfo.
                        it.startUpdateFlowForResult(
                            appUpdateInfo,
                            this@MainActivity,
                            options.build(),
                            updateRequestCode
                        )
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    L.log("checkUpdate gp addOnSuccessListener: DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS 已下载完成直接安装")
                    // The install is not started while the activity is finishing.
                    if (!isFinishing) {
                        it.completeUpdate()
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                    L.log("checkUpdate gp addOnSuccessListener: 没有更新")
                } else {
                    L.log("checkUpdate gp addOnSuccessListener: 未知错误")
                }
            }

            // Registered right away, before the info task settles, so install-state changes reach
            // the listener from the start.
            installStateListener = InstallStateListener(it, this@MainActivity, AppUpdateType.IMMEDIATE)
            installStateListener?.let { listener ->
                appUpdateManager.registerListener(listener)
            }
        }

    }

    /**
     * Reacts only to InstallStatus.DOWNLOADED and ignores every other state.
     */
    private class InstallStateListener(
        val appUpdateManager: AppUpdateManager,
        private val activity: MainActivity,
        updateType: Int) : InstallStateUpdatedListener {
        override fun onStateUpdate(state: InstallState) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                // While isRapidCall() is true, the event is dropped and the listener stays
                // registered, so a later DOWNLOADED event goes through this check again.
                if (ServiceUtils.isRapidCall()) {
                    return
                }
                // The activity's field holds this listener, so removing it before completeUpdate
                // stops any later DOWNLOADED state from being handled again.
                activity.installStateListener?.let {
                    appUpdateManager.unregisterListener(it)
                }

                activity.trackEvent("UpdateInstallPush_Show")
                appUpdateManager.completeUpdate()
            }
        }

    }

    override fun onDestroy() {
        // The listener holds this activity, so it goes when the activity does.
        (installStateListener as? InstallStateListener)?.let { it.appUpdateManager.unregisterListener(it) }
        super.onDestroy()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        ThrottledLog.uploadLogFile()

        removeStatusBarView()
        titleBarView?.setGone()

        // Sets the dim color the drawer layout draws over content while the drawer is open.
        dr_layout.setScrimColor(resources.getColor(R.color.bg_dialog))
        rl_menu.setDrawer(dr_layout)
        setupViewPager(savedInstanceState != null)
        initTabLayout()

        // Starts the bottom bar on the pager's current page, or on 0 when there is no pager.
        updateBottomBar(view_pager?.currentItem ?: 0)
    }

    /**
     * A tab selection moves the pager, and onPageSelected sets tab_layout.currentTab back, so the
     * two stay aligned.
     */
    private fun initTabLayout() {
        tab_layout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                scrollToPage(position)
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    /**
     * Posts the change 100 ms later and drops it if by then the activity is finishing or
     * destroyed. Passing false jumps to the page without a scroll animation.
     */
    fun scrollToPage(page: Int) {
        view_pager?.postDelayed(object : Runnable {
            override fun run() {
                if (isFinishingOrDestroyed()) return
                view_pager?.setCurrentItem(page, false)
            }
        }, 100)
    }

    private fun jumpToTab(intent: Intent) {
        // A missing extra gives mode 0, which matches no branch, so the page stays as it is. Modes
        // select a page: 0 for 5 and 10, 1 for 48, 49 and 45, 2 for 13; 50 opens the permission
        // management. The other modes only log an event.
        val mode: Int = intent.getIntExtra("intent_param_mode", 0)
        L.log("jumpToTab mode = $mode")
        when (mode) {
            // Resets to page 0 and also opens WifiSafeguard2Activity on top.
            5 -> {
                trackEvent("Notification_Security_Click")
                view_pager?.currentItem = 0
                launchActivity(WifiSafeguard2Activity::class.java)
            }
            10 -> {
                trackEvent("Notification_WiFi_Click")
                view_pager?.currentItem = 0

            }
            46 -> {
                trackEvent("Push_SecurityScan_Click")
            }
            48 -> {
                trackEvent("Notification_Speed_Click")
                view_pager?.currentItem = 1
            }
            13 -> {
                trackEvent("Notification_DataUsage_Click")
                view_pager?.currentItem = 2
            }
            51 -> {
                trackEvent("Push_Speed_Low_Click")
            }
            49 -> {
                view_pager?.currentItem = 1
            }
            45 -> {
                view_pager?.currentItem = 1
            }
            52 -> {
                trackEvent("Push_DataUsage_Reort_Click")
            }
            53 -> {
                trackEvent("Push_Free_WiFi_Click")
            }
            54 -> trackEvent("Notification_WiFi_On_Click")
            55 -> trackEvent("Notification_WiFi_Off_Click")
            56 -> trackEvent("Notification_WiFi_Connect_Click")

            50 -> {
                trackEvent("Push_Permission_Off_Click")
                launchActivity(PermissionControllActivity::class.java)
            }
        }
    }

    /**
     * Routes the new mode the same way. Without a setIntent call, getIntent() still returns the
     * original intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            jumpToTab(intent)
        }
    }

    override fun loadData() {
    }

    private fun setupViewPager(hasSavedState: Boolean) {
        val fm: FragmentManager = supportFragmentManager
        val adapter = MainPagerAdapter(fm)
        view_pager?.adapter = adapter
        // With three pages, a limit of 2 keeps every page's fragment alive once created, so
        // instantiateItem usually returns the stored instances.
        view_pager?.offscreenPageLimit = 2
        view_pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Selecting a page starts that fragment's work. If the field is still null here,
            // instantiateItem starts the work when the fragment is created while its page is
            // current.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        trackEvent("Connect_Tab_Click")
                        netManageFragment?.initOnce()
                    }
                    1 -> {
                        trackEvent("Speed_Tab_Click")
                        wifiSpeedFragment?.startSpeedTest()
                    }
                    2 -> {
                        trackEvent("DataUsage_Tab_Click")
                        flowMonitoringFragment?.startMonitoring()
                    }
                }

                // Any error from the tab widget is swallowed so that the status bar and bottom bar
                // updates still run.
                try {
                    tab_layout?.currentTab = position
                } catch (ignored: Throwable) {
                }
                // Every page clears the light-status-bar flag.
                setStatusBarMode(false)
                updateBottomBar(position)
            }

        })
    }

    /**
     * Applies the same colors whatever the position, then rebuilds the tab data.
     */
    private fun updateBottomBar(position: Int) {
        iv_bottom_mask?.visibility = View.VISIBLE
        tab_layout?.setBackgroundResource(R.color.main_bottom_bg)
        bottom_divider?.setBackgroundResource(R.color.c5)
        tab_layout?.textSelectColor = ContextCompat.getColor(this, R.color.t3)
        tab_layout?.textUnselectColor = ContextCompat.getColor(this, R.color.t2)
        initTabData(position)
    }

    /**
     * The three items must follow the pager order: connect, speed, data usage. Each item takes a
     * label and two drawables. Errors are swallowed, which leaves the previous tab data in place.
     */
    private fun initTabData(position: Int) {
        try {
            val tabNames = ArrayList<PickerItem>()

            tabNames.add(LanguageItem(getString(R.string.WiFiSafety_Connect), R.drawable.ic_wifi_tap2, R.drawable.ic_wifi_tap))
            tabNames.add(LanguageItem(getString(R.string.home_tab_speed), R.drawable.ic_network_speed2, R.drawable.ic_network_speed))
            tabNames.add(LanguageItem(getString(R.string.Network_dataMonitoring_Data), R.drawable.ic_monitor2, R.drawable.ic_monitor))
            tab_layout?.setTabData(tabNames)
        } catch (ignored: Throwable) {
        }

    }

    fun openDrawer() {
        dr_layout.openDrawer(Gravity.END)
    }

    /**
     * Only request codes 101 and 1112 are forwarded, and only to the network management fragment;
     * any other code is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.log("onActivityResult requestCode=$requestCode")
        when {
            requestCode == 101 || requestCode == 1112 -> {
                netManageFragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * True sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and false clears it, keeping the other flags. For
     * example, if the flags hold LAYOUT_STABLE and LIGHT_STATUS_BAR, false leaves only
     * LAYOUT_STABLE. The flag applies from API 23. MIUI devices also get their own flag through
     * reflection.
     */
    fun setStatusBarMode(drak: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val option = window.decorView.systemUiVisibility
            if (drak) {
                window.decorView.systemUiVisibility = option or (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            } else {
                window.decorView.systemUiVisibility = option and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR).inv()
            }
        }

        if (DeviceUtils.isMiui()) {
            setMiuiDarkStatusBar(this, drak)
        }

    }


    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the current page's fragment, and the
     * other pages stop at STARTED.
     */
    @SuppressLint("WrongConstant")
    private inner class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Called only when the FragmentManager holds no fragment for the position. Positions
         * beyond 2 fall back to NetManageFragment.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    NetManageFragment()
                }
                1 -> {
                    WifiSpeedFragment()
                }
                2 -> {
                    FlowMonitoringFragment()
                }
                else -> NetManageFragment()
            }
        }

        override fun getCount(): Int {
            return 3
        }

        /**
         * super returns either the fragment the FragmentManager already holds, for example after
         * recreation, or a new one from getItem. Comparing it with the stored field makes each new
         * instance's start call run once, and only when its page is current. Example: on first
         * layout with current 0, NetManageFragment gets initOnce here. WifiSpeedFragment is stored
         * without starting, and later selecting page 1 starts it through onPageSelected.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Read before super so that the checks below use the page shown at the moment of
            // creation.
            val current = view_pager.currentItem
            var fragment: Any? = null

            try {
                fragment = super.instantiateItem(container, position)
                if (fragment is NetManageFragment) {
                    if (fragment != netManageFragment) {
                        netManageFragment = fragment
                        if (current == 0) {
                            fragment.initOnce()
                        }
                    }
                } else if (fragment is WifiSpeedFragment) {
                    if (fragment != wifiSpeedFragment) {
                        wifiSpeedFragment = fragment
                        if (current == 1) {
                            fragment.startSpeedTest()
                        }
                    }
                } else if (fragment is FlowMonitoringFragment) {
                    if (fragment != flowMonitoringFragment) {
                        flowMonitoringFragment = fragment
                        if (current == 2) {
                            fragment.startMonitoring()
                        }
                    }
                }

            } catch (e: Throwable) {
                e.printStackTrace()
            }

            return fragment!!
        }
    }

    companion object {
    }

    /**
     * Reads EXTRA_FLAG_STATUS_BAR_DARK_MODE from MiuiWindowManager.LayoutParams by reflection and
     * calls Window.setExtraFlags(value, mask). Where the class or method is absent, the exception
     * is caught and printed.
     */
    fun setMiuiDarkStatusBar(activity: Activity, darkmode: Boolean) {
        val clazz = activity.window.javaClass
        try {
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            // The field is static, so the object passed to getInt is not used.
            val darkModeFlag = field.getInt(layoutParams)
            val setExtraFlagsMethod = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            // True writes the flag bits under the mask. False writes 0 under the same mask, which
            // clears only that flag.
            if (darkmode) {
                setExtraFlagsMethod.invoke(activity.window, darkModeFlag, darkModeFlag)//状态栏透明且黑色字体
            } else {
                setExtraFlagsMethod.invoke(activity.window, 0, darkModeFlag)//清除黑色字体
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
