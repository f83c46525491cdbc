/*
 * Shows a splash screen that either goes on to the main page or asks for privacy-policy consent
 * first. When AppUtils.isPrivacyAgreed() is true, launchNext imports the MAC vendor list on the IO
 * dispatcher, waits, then opens MainActivity and finishes, and it still does so after any error
 * other than cancellation. Otherwise showPrivacyPolicyView inflates a consent panel once and wires
 * its buttons. The start button stores the consent flag and calls hidePrivacyView, which re-enters
 * launchNext, so the same decision runs again after consent.
 */
package com.cylerix.android.keepwifi.ui

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.common.base.AppContext as BaseApp
import app.common.base.TypedRxModel
import app.util.PrefsStore
import app.util.ServiceUtils
import app.ui.ids.ViewIds
import app.util.AppUtils
import app.download.MacVendorLookup
import app.util.view.setGone
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.browser.BrowserWebActivity
import com.pelrivik.android.base.utils.L
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 启动页面，负责隐私条款授权和跳转首页
 */
class SplashActivity: BaseActivity(), TypedRxModel<String> {
    /**
     * Holds the panel inflated from the ViewStub; it stays null until the first successful inflate
     * and serves as the guard against inflating and wiring listeners twice.
     */
    private var privacyPolicyView: View?=null
    override fun getLayoutId(): Int = R.layout.layout_splash_activity
    override fun initViews() {}
    override fun initListeners() {
        trackEvent("Guide_Splash_Show")
        launchNext()
    }
    override fun loadData() {}

    /**
     * 已同意隐私条款：初始化数据，至少停留1.5秒后跳转到首页（出错时同样跳转）；
     * 未同意：显示隐私条款并等待用户同意
     */
    fun launchNext() {
        // Example: on a first launch this is false and the panel shows; after the start tap,
        // hidePrivacyView calls back here, and this branch runs only if isPrivacyAgreed now
        // reflects the stored flag.
        if(AppUtils.isPrivacyAgreed()) {
            // 跳转到 首页
            this.lifecycleScope.launch(Dispatchers.Main) {
                try {
                    // importMacList does its work synchronously, so it runs on IO; the coroutine
                    // resumes on Main before the delay and the activity launch.
                    withContext(Dispatchers.IO) { importMacList() }

                    // The splash stays at least 1.5 s after the MAC import, which runs first off
                    // the main thread.
                    delay(1500)

                    launchActivity(MainActivity::class.java)

                    finish()
                } catch(e: Throwable) {
                    // Leaving the splash cancels the wait; the main page then does not open.
                    if (e is CancellationException) throw e
                    L.debug("网络管家 ScanError " + e)
                    e.printStackTrace()

                    launchActivity(MainActivity::class.java)

                    finish()
                }
            }
        } else {
            showPrivacyPolicyView()
        }
    }

    fun importMacList() {
        //
        // 初始化MAC数据库
        //
        val localLookup = MacVendorLookup()
        // The import is skipped once the data is present, so on later launches only the 1.5 s wait
        // remains.
        if (!localLookup.isDataImported()) {
            localLookup.importMacList()
        }
    }

    fun showPrivacyPolicyView() {

        if(privacyPolicyView==null) {
            val privacyPolicyStub=findViewById<ViewStub>(ViewIds.view_privacy_policy)
            // A ViewStub can be inflated only once, which the null check above respects; if the
            // stub is not found, nothing is inflated and privacyPolicyView stays null.
            privacyPolicyView = privacyPolicyStub?.inflate()

            //隐私
            findViewById<TextView>(ViewIds.tv_policy)?.setOnClickListener {
                // Taps flagged by isRapidCall are dropped before the tracking event and the
                // browser start.
                if (ServiceUtils.isRapidCall()) return@setOnClickListener
                trackEvent("Guide_Welcome_Privacy_Click")

                BrowserWebActivity.start(
                    BaseApp.getInstance().context,
                    getString(R.string.PrivatePolicy),
                    "https://policy.example/privacy",
                    true,
                    false
                )
            }
            //服务协议
            findViewById<TextView>(ViewIds.tv_service)?.setOnClickListener {
                if (ServiceUtils.isRapidCall()) return@setOnClickListener
                trackEvent("Guide_Welcome_Service_Click")

                BrowserWebActivity.start(
                    BaseApp.getInstance().context,
                    getString(R.string.TermsOfService),
                    "https://policy.example/terms",
                    true,
                    false
                )
            }
            //我知道了
            findViewById<Button>(ViewIds.start_btn)?.setOnClickListener {
                if (ServiceUtils.isRapidCall()) return@setOnClickListener
                trackEvent("Guide_Welcome_Continue_Show")
                //同意
                PrefsStore.getInstance().putBoolean("is_agreed_privacy_policy", true)
                hidePrivacyView()
            }
            // 勾选同意后才能点击开始按钮
            findViewById<AppCompatCheckBox>(ViewIds.agreed_btn)?.setOnCheckedChangeListener(
                object:CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if(isChecked) {
                            findViewById<Button>(ViewIds.start_btn)?.setBackground(ContextCompat.getDrawable(this@SplashActivity, R.drawable.bg_button_clean))
                        } else {
                            findViewById<Button>(ViewIds.start_btn)?.setBackground(ContextCompat.getDrawable(this@SplashActivity, R.drawable.bg_button_clean_disable))
                        }
                        // The enabled state follows the checkbox on every change; the state before
                        // the first change comes from the layout.
                        findViewById<Button>(ViewIds.start_btn)?.setEnabled(isChecked)
                    }
                }
            )
        }
    }

    fun hidePrivacyView() {
        privacyPolicyView?.visibility = View.GONE
        // Re-checks consent and, if it is agreed, starts the import-and-navigate path.
        launchNext()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume while consent is missing, so returning from a policy page logs the
        // welcome event again.
        if(!AppUtils.isPrivacyAgreed()) {
            trackEvent("Guide_Welcome_Show")
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        titleBarView?.setGone()
        removeStatusBarView()
        // Registers this activity as the app's current activity each time initData runs.
        BaseApp.getInstance().setCurrentActivity(this)
    }
}
