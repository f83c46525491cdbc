/*
 * Builds one permission checklist card for the guide screen, picking one of three layouts from the
 * mode passed at construction. Each row shows either a granted state (status icon plus step
 * marker) or a pending state (button). Only pending rows, plus the auto-start row in both states,
 * get a click listener. Those listeners log events and report a row code to StatusCallBack, which
 * decides what to open. Grant state is read from PermissionsHelper, AutoStartPermission,
 * BackgroundPermissionChecker and PrefsStore during the constructor's initView call, so the rows
 * reflect the state at construction time.
 */
package com.cylerix.android.keepwifi.ui.permission

import app.log.EventUploader
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.download.AutoStartPermission
import app.download.BackgroundPermissionChecker
import app.download.PermissionGuideHelper
import permission.guide2.PermissionGuideManager
import app.util.view.setGone
import app.util.view.setVisible
import app.common.base.AppContext
import app.util.PrefsStore
import app.util.ServiceUtils
import com.cylerix.android.keepwifi.R
import com.pelrivik.android.base.RxBaseActivity
import com.pelrivik.android.base.utils.PermissionsHelper
import kotlinx.android.synthetic.main.view_permission_controll_item_selfstart.view.*
import kotlinx.android.synthetic.main.view_permission_controll_item_single.view.*
import kotlinx.android.synthetic.main.view_permission_controll_item_wifi.view.*

class PermissionGuideControllView: FrameLayout {

    // Layout and row codes. selfStartMode (0), singleMode (4) and wifiMode (5) choose a layout in
    // initView. noneMode, selfStartMode, singleMode and the two location codes are also sent to
    // onStatusSelected to say which row was tapped.
    companion object {
        val singleMode = 4

        val settingMode = 3

        /**
         * Sent after the notification button has already opened its guide itself, so the callback
         * gets no row-specific action to take.
         */
        val noneMode = -1
        val selfStartMode = 0

        val wifiMode = 5
        /**
         * In wifi mode these two go to onStatusSelected as row codes for location service and
         * location permission.
         */
        val locationServiceMode = 23
        val locationPermissionMode = 24
    }

    var activity: RxBaseActivity? = null
    // Any value other than 0, 4 or 5 makes initView inflate nothing, leaving the card empty.
    var mode: Int = 0
    var statusCallBack: StatusCallBack? = null
    var needDisplayBackgroundPermission = true

    // Fields are assigned before initView because initView reads mode, activity and statusCallBack
    // while building rows and listeners.
    constructor(activity: RxBaseActivity, mode: Int, needDisplayBackgroundPermission: Boolean, statusCallBack: StatusCallBack): super(activity) {
        this.activity = activity
        this.mode = mode
        this.statusCallBack = statusCallBack
        this.needDisplayBackgroundPermission = needDisplayBackgroundPermission
        initView()
    }

    fun initView() {
        // Self-start card: a notification row that is always shown, and an auto-start row that
        // depends on the device.
        if (mode == selfStartMode) {
            inflate(context, R.layout.view_permission_controll_item_selfstart, this)
            tv_necessary_permissions_title?.text = context?.getString(R.string.Featurerecommendation_DataMonitoring)
            tv_necessary_permissions_1?.setText(R.string.Lockscreen_yespush)
            // When notifications are enabled, no listener is attached, so the granted row does
            // nothing on tap.
            if (PermissionsHelper.isNotificationEnabled(activity)) {
                iv_necessary_permissions_1?.setImageResource(R.drawable.ic_notice_02)
                tv_necessary_permissions_1_btn?.visibility =  View.GONE
                iv_necessary_permissions_1_step?.visibility =  View.VISIBLE
            } else {
                iv_necessary_permissions_1?.setImageResource(R.drawable.ic_notice_01)
                tv_necessary_permissions_1_btn?.visibility =  View.VISIBLE
                iv_necessary_permissions_1_step?.visibility =  View.GONE
                tv_necessary_permissions_1_btn?.setOnClickListener {
                    // Taps for which ServiceUtils.isRapidCall() returns true are dropped before
                    // any event is logged or the callback runs.
                    if (ServiceUtils.isRapidCall()) {
                        return@setOnClickListener
                    }
                    trackEvent("Permission_Notification_Open_Click")
                    // Unlike the other rows, this one opens its guide directly and only then
                    // notifies the callback with noneMode.
                    PermissionGuideHelper.openNotificationGuide(false, activity)
                    statusCallBack?.onStatusSelected(this@PermissionGuideControllView, noneMode)
                }
            }
            // The auto-start row is shown only when AutoStartPermission.hasAutoStartPermission()
            // is true; otherwise it is removed from the layout with setGone.
            if (AutoStartPermission.hasAutoStartPermission()) {
                ll_necessary_permissions_2?.setVisible()
                tv_necessary_permissions_2?.text = BackgroundPermissionChecker.getAutoStartPermissionText(context)
                // The granted state comes from the stored flag background_auto_start_is_allowed
                // (default false), not from a system query. Both branches report selfStartMode on
                // tap, so the caller can reopen the guide even after it was marked allowed.
                if (PrefsStore.getInstance().getBoolean("background_auto_start_is_allowed", false)) {
                    iv_necessary_permissions_2?.setImageResource(R.drawable.ic_classification)
                    iv_necessary_permissions_2_step?.visibility =  View.VISIBLE
                    tv_necessary_permissions_2_btn?.visibility =  View.GONE
                    ll_necessary_permissions_2?.setOnClickListener {
                        if (ServiceUtils.isRapidCall()) {
                            return@setOnClickListener
                        }
                        statusCallBack?.onStatusSelected(this@PermissionGuideControllView, selfStartMode)
                    }
                } else {
                    iv_necessary_permissions_2?.setImageResource(R.drawable.ic_classification)
                    iv_necessary_permissions_2_step?.visibility =  View.GONE
                    tv_necessary_permissions_2_btn?.visibility =  View.VISIBLE
                    // The pending branch also logs two events and passes an event name to
                    // PermissionGuideManager before calling back.
                    ll_necessary_permissions_2?.setOnClickListener {
                        if (ServiceUtils.isRapidCall()) {
                            return@setOnClickListener
                        }
                        trackEvent("PermissionManagement_Atuo_Open_Click")
                        trackEvent("PermissionManagement_Atuo_PermissionGuide_Show")
                        PermissionGuideManager.setValue("PermissionManagement_Atuo_PermissionGuide_Light_Click")
                        statusCallBack?.onStatusSelected(
                            this@PermissionGuideControllView,
                            selfStartMode
                        )
                    }
                }
            } else {
                ll_necessary_permissions_2?.setGone()
            }
        } else if (mode == singleMode) {
            // Single card: one row driven by BackgroundPermissionChecker.isAppUseAllowed.
            inflate(context, R.layout.view_permission_controll_item_single, this)
            // The title keyword is colored by buildHighlightedText, so the first string resource
            // must contain "%s".
            tv_title?.text = buildHighlightedText(R.string.Permissionmanagement_DataMonitoring1, R.string.Permissionmanagement_DataMonitoring2)
            tv_item_1?.text = context?.getString(R.string.Permissionmanagement_DataMonitoring3)
            if (BackgroundPermissionChecker.isAppUseAllowed(context)) {
                iv_item_1?.setImageResource(R.drawable.ic_mobile_phone)
                iv_item_1_step?.visibility =  View.VISIBLE
                tv_item_1_btn?.visibility =  View.GONE
            } else {
                iv_item_1?.setImageResource(R.drawable.ic_mobile_phone_n)
                iv_item_1_step?.visibility =  View.GONE
                tv_item_1_btn?.visibility =  View.VISIBLE
                ll_item_1?.setOnClickListener {
                    if (ServiceUtils.isRapidCall()) {
                        return@setOnClickListener
                    }
                    trackEvent("Permission_Access_Open_Click")
                    statusCallBack?.onStatusSelected(this@PermissionGuideControllView, singleMode)
                }
            }
        } else if (mode == wifiMode) {
            // Wi-Fi card with two independent rows: location service on/off (row 1) and location
            // runtime permission (row 2).
            inflate(context, R.layout.view_permission_controll_item_wifi, this)
            tv_wifi_title?.text = buildHighlightedText(R.string.Permissionmanagement_WiFiSafety1, R.string.Permissionmanagement_WiFiSafety2)
            if (PermissionsHelper.isLocationEnabled(context)) {
                iv_wifi_1?.setImageResource(R.drawable.ic_position)
                iv_wifi_1_step?.visibility =  View.VISIBLE
                tv_wifi_1_btn?.visibility =  View.GONE
            } else {
                iv_wifi_1?.setImageResource(R.drawable.ic_position_n)
                iv_wifi_1_step?.visibility =  View.GONE
                tv_wifi_1_btn?.visibility =  View.VISIBLE
                // This row reports locationServiceMode without logging an event, unlike the
                // permission row below.
                ll_wifi_1?.setOnClickListener {
                    if (ServiceUtils.isRapidCall()) {
                        return@setOnClickListener
                    }
                    statusCallBack?.onStatusSelected(this@PermissionGuideControllView, locationServiceMode)
                }
            }
            // location permission
            if (PermissionsHelper.hasPermissions(context,
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
                )
            ) {
                iv_wifi_2?.setImageResource(R.drawable.ic_precise_positioning)
                iv_wifi_2_step?.visibility =  View.VISIBLE
                tv_wifi_2_btn?.visibility =  View.GONE
            } else {
                iv_wifi_2?.setImageResource(R.drawable.ic_precise_positioning_n)
                iv_wifi_2_step?.visibility =  View.GONE
                tv_wifi_2_btn?.visibility =  View.VISIBLE
                // Reports locationPermissionMode so the caller can run the permission request.
                ll_wifi_2?.setOnClickListener {
                    if (ServiceUtils.isRapidCall()) {
                        return@setOnClickListener
                    }
                    trackEvent("Permission_Location_Open_Click")
                    statusCallBack?.onStatusSelected(this@PermissionGuideControllView, locationPermissionMode)
                }
            }
        }
    }

    // Replaces the "%s" placeholder with the keyword and colors the keyword
    private fun buildHighlightedText(contentResId: Int, keywordResId: Int): SpannableString {
        // Example: content "Protect %s now" and keyword "Wi-Fi" give startIndex 8 and the text
        // "Protect Wi-Fi now", colored over 8..13. startIndex is taken before the replace, and the
        // text before the first "%s" does not change, so the offset stays valid. If there are
        // several placeholders, all are replaced but only the first is colored. If there is none,
        // startIndex is -1, and setSpan rejects the negative range.
        val fullText = context.getString(contentResId)
        val highlightedText = context.getString(keywordResId)
        val startIndex = fullText.indexOf("%s")
        val finalString = fullText.replace("%s", highlightedText)
        val spannableString = SpannableString(finalString)
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context ?: AppContext.getInstance().application, R.color.c5)),
            startIndex,
            startIndex + highlightedText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }


    // Single point through which this view's analytics names reach EventUploader.recordEvent.
    private fun trackEvent(string: String) {
        EventUploader.recordEvent(string)
    }

    // mode is the code of the tapped row (noneMode, selfStartMode, singleMode, locationServiceMode
    // or locationPermissionMode), not the view's own mode.
    interface StatusCallBack {
        /**
         * Called from click listeners, so it runs on the UI thread.
         */
        fun onStatusSelected(view: PermissionGuideControllView, mode: Int)
    }

}
