/*
 * Shows a permission management screen that lists necessary and function permissions as rows, each
 * opening the matching system page or request when tapped. Every resume or new intent rebuilds the
 * rows from fresh permission checks, with unmet entries sorted ahead of met ones. Tapping a row
 * records which guide is pending and starts a one-second timer. The timer clears the pending guide
 * once its permission is granted, and it relaunches this screen when the notification count
 * differs from the baseline taken in initListeners. The timer is released on finish or destroy.
 */
package com.cylerix.android.keepwifi.ui.permission

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.util.animator.releaseTimer
import app.util.AppUtils
import app.util.DeviceUtils
import permission.guide2.PermissionGuideManager
import app.download.AutoStartPermission
import app.download.BackgroundPermissionChecker
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import kotlinx.android.synthetic.main.activity_permission_controll.*
import java.util.Comparator
import java.util.Timer
import java.util.TimerTask

class PermissionControllActivity : BaseActivity() {

    /**
     * Shared by startPermissionPolling, onStop and onDestroy; each new poll cancels the previous
     * timer before replacing it.
     */
    private var permissionTimer: Timer? = null

    /**
     * Baseline from countLackNotification, set in initListeners and updated by the timer whenever
     * it sees a different count.
     */
    private var lackPermissionSize: Int = 0

    private val noneValue = -1

    /**
     * Key is a row status, value whether it is already met; refreshes reuse these maps, so put
     * replaces an entry rather than adding a duplicate.
     */
    private val necessaryPermissionMap = LinkedHashMap<Int, Boolean>()
    private val functionPermissionMap = LinkedHashMap<Int, Boolean>()
    /**
     * Status of the last tapped row, or noneValue once checkPendingPermission sees its permission
     * granted; written on the main thread and read on the timer thread.
     */
    private var pendingGuideType = noneValue

    override fun getLayoutId() = R.layout.activity_permission_controll

    override fun initListeners() {
        // Taken once before any polling, so later ticks compare against the state the screen
        // opened with.
        lackPermissionSize = countLackNotification()
        trackEvent("Permission_Show")

    }

    private fun checkPendingPermission() {
        // Runs on each timer tick; resetting to noneValue makes the opened event fire once per tap
        // rather than on every later tick.
        when {
            pendingGuideType == PermissionGuideControllView.singleMode && BackgroundPermissionChecker.hasRequiredPermissions(this) -> {
                trackEvent("PermissionManagement_Permission4_Opened")
                pendingGuideType = noneValue
            }
            pendingGuideType == PermissionGuideControllView.settingMode && PermissionsHelper.hasSettingPermission(this) -> {
                pendingGuideType = noneValue
            }
        }
    }

    override fun loadData() {
    }

    override fun initViews() {

    }

    /**
     * This returns 0 or 1, counting only whether the app's notifications are enabled. That count is
     * what polling compares against.
     */
    private fun countLackNotification(): Int {
        var lackSize = 0
        if (!PermissionsHelper.isNotificationEnabled(this)) {
            lackSize++
        }
        return lackSize
    }

    override fun initData(savedInstanceState: Bundle?) {
        setDefaultBackground()
        // The status bar and the title bar get the same gradient start color.
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBarView?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))

        titleBarView?.setSubPageTitle(R.string.Permissionmanagement_title)
    }

    private fun buildPermissionViews(): ArrayList<View> {
        val viewList = ArrayList<View>()
        // Passed to every row; true on Xiaomi, or on Vivo only when the Vivo permission page
        // exists.
        val isAutoStartOpen = (DeviceUtils.isVivoDevice() && BackgroundPermissionChecker.hasVivoPermissionPage(this)) || DeviceUtils.isXiaomiDevice()
        viewList.add(PermissionTitleView(this, getString(R.string.Permissionmanagement_Necessarypermissions)))
        // The auto-start entry is always marked as met, so among necessary rows it sorts by key
        // alone.
        necessaryPermissionMap.put(PermissionGuideControllView.selfStartMode, true)
        // NecessaryOrder puts false values first; for example, entries (5,true) and (2,false) come
        // out as 2 then 5.
        for (key in necessaryPermissionMap.entries.sortedWith(NecessaryOrder).map { it.key }) {
            viewList.add(PermissionGuideControllView(this, key, isAutoStartOpen, object : PermissionGuideControllView.StatusCallBack {
                override fun onStatusSelected(permissionControllView: PermissionGuideControllView, status: Int) {
                    pendingGuideType = status
                    // Polling starts before the request, so a grant made in the page that opens
                    // next is still picked up.
                    startPermissionPolling()
                    if (status == PermissionGuideControllView.selfStartMode) {
                        trackEvent("Permission_AutoStart_Open_Click")
                        requestPermissionFlow()
                    }
                }

            }))
        }
        viewList.add(PermissionTitleView(this, getString(R.string.Permissionmanagement_Functionpermissions)))
        functionPermissionMap.put(PermissionGuideControllView.singleMode, BackgroundPermissionChecker.isAppUseAllowed(this))
        // Marked met only when location services are on and both location permissions are held.
        functionPermissionMap.put(PermissionGuideControllView.wifiMode, PermissionsHelper.isLocationEnabled(this) && PermissionsHelper.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
        for (key in functionPermissionMap.entries.sortedWith(FunctionOrder).map { it.key }) {
            viewList.add(PermissionGuideControllView(this, key, isAutoStartOpen, object : PermissionGuideControllView.StatusCallBack {
                override fun onStatusSelected(permissionControllView: PermissionGuideControllView, status: Int) {
                    pendingGuideType = status
                    startPermissionPolling()
                    when (status) {
                        // Opens usage access settings with request code 111 only while the
                        // required background permissions are missing; otherwise the tap just
                        // starts polling.
                        PermissionGuideControllView.singleMode -> if (!BackgroundPermissionChecker.hasRequiredPermissions(this@PermissionControllActivity)) {
                            PermissionsHelper.requestAppUsePermission(this@PermissionControllActivity, 111)
                            // The usage access list gets the overlay guide; onResume hides it again.
                            PermissionGuideManager.guideVisible = true
                            if (AppUtils.isXiaomi()) PermissionGuideManager.showXiaomiPermissionView(application) else PermissionGuideManager.showPermissionView(application)
                        }
                        PermissionGuideControllView.locationServiceMode -> {
                            PermissionsHelper.openLocationServiceSettings(this@PermissionControllActivity)
                        }
                        PermissionGuideControllView.locationPermissionMode -> {
                            PermissionsHelper.requestPermissions(this@PermissionControllActivity, null
                                    , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        }
                    }
                }
            }))
        }

        return viewList
    }

    private fun refreshPermissionList() {
        // Clears first because buildPermissionViews returns a complete new set of rows, both
        // titles included.
        vgContainer.removeAllViews()
        buildPermissionViews().forEach {
            vgContainer.addView(it)
        }
    }

    // Polls every second and reopens this screen once the number of missing permissions changes
    private fun startPermissionPolling() {
        try {
            // Cancelling the previous timer keeps repeated taps from running several polls at
            // once.
            permissionTimer?.cancel()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        permissionTimer = Timer()
        try {
            // No initial delay, then a tick every 1000 ms on the timer's own thread.
            permissionTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (isFinishingOrDestroyed()) {
                        return
                    }
                    checkPendingPermission()
                    // A failing check counts as 0 missing, so with a baseline of 1 the screen is
                    // relaunched.
                    val currentLackSize = try {
                        countLackNotification()
                    } catch (e: Exception) {
                        0
                    }
                    L.log(tag, "lackPermissionSize为$lackPermissionSize,currentLackSize为$currentLackSize")
                    if (lackPermissionSize != currentLackSize) {
                        // Updated before relaunching so the next tick, a second later, does not
                        // start the screen again for the same change.
                        lackPermissionSize = currentLackSize
                        L.log(tag, "跳转回原先页面")
                        // When this intent is delivered to the running instance, onNewIntent
                        // rebuilds the rows.
                        startActivity(Intent(this@PermissionControllActivity, PermissionControllActivity::class.java))
                    }
                }

            }, 0, 1000)
        } catch (e: Throwable) {
        }
    }

    private fun requestPermissionFlow() {
        AutoStartPermission.showAutoStartDialog(this@PermissionControllActivity, object : AutoStartPermission.AutoStartCallback {
            override fun onClosed() {
            }

            override fun onAutoStartChanged(enabled: Boolean) {
                // Rebuilds the rows after the dialog reports a change; closing the dialog does
                // nothing.
                refreshPermissionList()
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refreshPermissionList()
    }

    override fun onResume() {
        super.onResume()
        // Returning from a settings page lands here, so the list is rebuilt from current grants
        // after the overlay is hidden.
        PermissionGuideManager.guideVisible = false
        PermissionGuideManager.postHide()
        refreshPermissionList()
    }

    /**
     * The timer is released here when the screen is finishing or detached, else in onDestroy. A
     * plain stop keeps polling, so a grant made while the user is in system settings is still seen.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishingOrDestroyed()) {
            permissionTimer?.releaseTimer()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the timer on every destroy, covering the case onStop skipped.
        permissionTimer?.releaseTimer()
    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
        // Only delegates to the base class; rows update through onResume and polling instead.
        super.onPermissionsGranted(requestCode, grantPermissions)
    }

    /**
     * Orders unmet (false) entries before met ones, and entries with equal values by ascending
     * key.
     */
    object NecessaryOrder : Comparator<MutableMap.MutableEntry<Int, Boolean>> {
        override fun compare(o1: MutableMap.MutableEntry<Int, Boolean>, o2: MutableMap.MutableEntry<Int, Boolean>): Int {
            return when {
                o1.value == o2.value -> {
                    when {
                        o1.key < o2.key -> -1
                        o1.key > o2.key -> 1
                        else -> 0
                    }
                }
                // Only a met entry against an unmet one yields 1; the reverse pair falls through
                // to -1.
                o1.value && !o2.value -> 1
                else -> -1
            }
        }
    }

    /**
     * Applies the same ordering as NecessaryOrder, here to the function rows.
     */
    object FunctionOrder : Comparator<MutableMap.MutableEntry<Int, Boolean>> {
        override fun compare(o1: MutableMap.MutableEntry<Int, Boolean>, o2: MutableMap.MutableEntry<Int, Boolean>): Int {
            return when {
                o1.value == o2.value -> {
                    when {
                        o1.key < o2.key -> -1
                        o1.key > o2.key -> 1
                        else -> 0
                    }
                }
                o1.value && !o2.value -> 1
                else -> -1
            }
        }
    }
}
