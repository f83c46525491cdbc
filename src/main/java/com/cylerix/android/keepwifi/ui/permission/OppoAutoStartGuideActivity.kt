/*
 * Shows a guide screen for the self-starting permission. Its button logs two events, opens the
 * app's details settings with request code 1112 and finishes this activity. Any activity result
 * that arrives calls AppUtils.killBackgroundApps, regardless of its codes.
 */
package com.cylerix.android.keepwifi.ui.permission

import android.content.Intent
import android.os.Bundle
import app.util.AppUtils
import app.download.AutoStartPermission
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import kotlinx.android.synthetic.main.activity_oppo_auto_start_guide.*

class OppoAutoStartGuideActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_oppo_auto_start_guide
    }

    override fun initViews() {
    }

    override fun initListeners() {

    }

    override fun loadData() {
        // btn_got is used without a null check, so the layout must contain it.
        btn_got.setOnClickListener {
            trackEvent("PermissionManagement_Oppo_Guide_Gotit_Click")
            trackEvent("Oppo_Guide_Gotit_Click")
            AutoStartPermission.openAppDetailsSettings(this, 1112)
            finish()
        }
    }

    override fun initData(bundle: Bundle?) {
        setDefaultBackground()
        titleBarView.setSubPageTitle(getString(R.string.Selfstarting_SelfstartingPermissionOPPO))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackEvent("Oppo_Guide_Show")
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppUtils.killBackgroundApps(this)
    }

    override fun onRestart() {
        super.onRestart()
    }
}
