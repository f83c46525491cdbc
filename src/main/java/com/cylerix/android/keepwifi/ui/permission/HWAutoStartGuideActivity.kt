/*
 * Shows a guide screen for the self-starting permission, with a tip whose last part is coloured
 * red. The button logs two events, opens the auto-start settings screen with request code 1112 and
 * finishes this activity. Any activity result that arrives calls AppUtils.killBackgroundApps,
 * whatever its request or result code.
 */
package com.cylerix.android.keepwifi.ui.permission

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import app.util.AppUtils
import app.download.AutoStartPermission
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import kotlinx.android.synthetic.main.activity_hw_auto_start_guide.*

class HWAutoStartGuideActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_hw_auto_start_guide
    }

    override fun initViews() {

    }

    override fun initListeners() {
    }

    override fun loadData() {
        btn_got?.setOnClickListener {
            trackEvent("PermissionManagement_Huawei_Guide_Gotit_Click")
            trackEvent("Huawei_Guide_Gotit_Click")
            AutoStartPermission.openAutoStartScreen(this, 1112, false)
            finish()
        }
    }

    override fun initData(bundle: Bundle?) {
        setDefaultBackground()
        titleBarView.setSubPageTitle(getString(R.string.Selfstarting_SelfstartingPermissionHuawei))
        val highlight = getString(R.string.Selfstarting_HuaweiGuaidConten3)
        val tip = getString(R.string.Selfstarting_HuaweiGuaidConten2) +
                "，" + highlight
        val styledTip = SpannableString(tip)
        // indexOf returns the first match, so if the first string already contains highlight's
        // text, that earlier copy is the one coloured.
        val highlightStart = tip.indexOf(highlight)
        if (highlightStart != -1) {
            // With exclusive bounds the red covers exactly highlight and does not spread to text
            // added at either edge.
            styledTip.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.hw_auto_start_guide_red)), highlightStart, highlightStart+highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv_tip1.text = styledTip
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The show event is logged on every onCreate, so it fires again when the activity is
        // recreated.
        trackEvent("Huawei_Guide_Show")
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppUtils.killBackgroundApps(this)
    }
}
