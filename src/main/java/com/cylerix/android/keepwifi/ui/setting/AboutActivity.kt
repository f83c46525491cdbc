/*
 * Shows an about screen with the app version and a button that sends the user to the app's store
 * page. initData sets the title bar and the version label, and loadData wires the update button.
 * onResume reads the show_update_tip flag to show or hide a red dot. A click on the button clears
 * that flag and show_update_tip_1 before the store page opens. Any open dialog is dismissed when
 * the screen stops and before the store page opens.
 */
package com.cylerix.android.keepwifi.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.util.AppUtils
import app.util.MarketUtils
import app.util.NetworkUtils
import app.util.PrefsStore
import app.util.ServiceUtils
import app.util.ToastUtils
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context?) {
            // A null context is ignored, so callers can pass one without checking it first.
            if (context != null) {
                context.startActivity(Intent(context, AboutActivity::class.java))
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolBar = titleBarView

        titleBarView?.setBackground(R.drawable.bg_header_home)

        if (toolBar != null) {
            toolBar.setSubPageTitle(R.string.Sidebar_About)
        }

        // For example, a version name of 2.3.1 is shown as v2.3.1.
        val appVersionName = "v" + AppUtils.getVersionName(this)
        tvVersionName?.text = appVersionName
    }

    override fun initViews() {
    }

    override fun initListeners() {
    }

    override fun loadData() {
        btnUpdate?.setOnClickListener {
            // Taps that ServiceUtils.isRapidCall reports as rapid return before the event is
            // tracked or the store page opens.
            if (ServiceUtils.isRapidCall()) {
                return@setOnClickListener
            }
            trackEvent("Sidebar_About_CheckUpdateNewest_Click")
            if (NetworkUtils.isNetworkAvailable(this)) {
                // Both flags are cleared only when the network is up, so a tap made while offline
                // leaves the red dot showing on the next onResume.
                PrefsStore.getInstance().putBoolean("show_update_tip", false)
                PrefsStore.getInstance().putBoolean("show_update_tip_1", false)
                startUpdate()
            } else {
                ToastUtils.showToast(R.string.network_error)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val userUpdateTip = PrefsStore.getInstance().getBoolean("show_update_tip", false)
        ivReddot?.setVisibility(if (userUpdateTip) View.VISIBLE else View.GONE)
    }

    override fun onStop() {
        super.onStop()
        dismissDialog()
    }

    fun startUpdate() {
        dismissDialog()
        // The update comes from the app's store page, as with the rating dialog.
        MarketUtils.goToMarket(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }
}
