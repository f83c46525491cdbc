/*
 * An activity styled as a translucent dialog warns the user about a Wi-Fi network. Callers use
 * start, which packs the SSID and an integer status into intent extras. initData removes the
 * notification with id 10006, hides the title bar and shows the SSID unless it is empty or
 * "<unknown ssid>". It also records the pair in WifiNetworkUtil and picks the title text from the
 * status.
 */
package com.cylerix.android.keepwifi.ui.dialog

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import app.download.WifiNetworkUtil
import app.ui.ids.ViewIds
import app.util.EmptyUtils
import app.util.view.setGone
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.util.WifiAdmin

class WifiErrorDialog : BaseActivity() {


    companion object {
        fun start(context: Context, ssid: String?, wifiStatus: Int) {
            val intent = Intent(context, WifiErrorDialog::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such
            // as a service or receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("extra_wifi_status", wifiStatus)
            intent.putExtra("extra_wifi_name", ssid)
            context.startActivity(intent)
        }
    }


    override fun preCreate() {
        clearWindowBackground = false
        // Orientation is unlocked only on API level 26 exactly, and only when the window is
        // translucent or floating.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating) {
            unlockScreenOrientation()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_error
    }


    override fun initViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Any failure while cancelling the notification is printed and swallowed, so the rest of
        // initData still runs.
        try {
            //该逻辑是Notification消失的逻辑
            val notificationManager = NotificationManagerCompat.from(this)
            notificationManager.cancel(10006)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        titleBarView.setGone()
        rootLayout.setBackgroundResource(R.color.translucent75)

        val ssid = intent.getStringExtra("extra_wifi_name")

        // A null, empty or "<unknown ssid>" name hides the label instead of showing a meaningless
        // value.
        if (EmptyUtils.isEmpty(ssid) || "<unknown ssid>" == ssid) {
            findViewById<TextView>(ViewIds.tv_virus_name)?.visibility = View.GONE
        } else {
            findViewById<TextView>(ViewIds.tv_virus_name)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tv_virus_name)?.text =
                if (EmptyUtils.isEmpty(ssid)) WifiAdmin(this).ssid else ssid
        }

        // A missing extra defaults to 0, which is treated like any non-1 status.
        val wifiStatus = intent.getIntExtra("extra_wifi_status", 0)
        if (ssid != null) {
            WifiNetworkUtil.setWifiSsidAndStatus(ssid, wifiStatus)
        }
        // For example, status 1 shows the fake-Wi-Fi text, while 0 or 2 shows the dangerous-Wi-Fi
        // text.
        if (wifiStatus != 1) {
            findViewById<TextView>(ViewIds.tv_desc_title)?.setText(R.string.Safety_WiFIDangerous)
        } else {
            findViewById<TextView>(ViewIds.tv_desc_title)?.setText(R.string.Push_V3_FakeWifi_txt)
        }

    }

    override fun finish() {
        super.finish()
        // Passing 0 gives no enter animation, and the closing transition uses anim_no.
        overridePendingTransition(0, R.anim.anim_no)
    }


    override fun initListeners() {
    }

    override fun loadData() {
    }


    override fun onStop() {
        super.onStop()
    }

}
