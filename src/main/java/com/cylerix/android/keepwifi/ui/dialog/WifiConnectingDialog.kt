/*
 * Shows a dialog that walks through three Wi-Fi connection steps, each a spinner that is replaced
 * by a check mark and new text. After initData runs, a coroutine finishes step one at about 500 ms
 * and step two at about 1000 ms. The third step waits until the caller invokes showConnectSuccess,
 * which marks it done and closes the dialog 500 ms later. The caller sets connectType beforehand
 * so that the cancel button can log which flow was abandoned. The Lottie animation is loaded in
 * initViews and cancelled in onDestroy.
 */
package com.cylerix.android.keepwifi.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import app.ui.base.BaseDialogFragment
import app.ui.ids.ViewIds
import app.util.appScope
import app.util.view.setGone
import app.util.view.setVisible
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepwifi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WifiConnectingDialog : BaseDialogFragment() {

    companion object {

        /**
         * 自动连接wifi
         */
        val TYPE_AUTO_CONNECT = 1
        /**
         * free wifi连接上网
         */
        val TYPE_FREE_WIFI = 2
        /**
         * 其他wifi连接上网
         */
        val TYPE_OTHER_WIFI = 3
        /**
         * 默认类型
         */
        val TYPE_NONE = 0

    }


    /**
     * This is read only by the cancel listener. With TYPE_NONE, or any value outside the three
     * named types, the when matches nothing, so no event is logged before dismissal.
     */
    var connectType = TYPE_NONE


    fun showConnectSuccess() {
        // The launch uses lifecycleScope, so the pending 500 ms delay and dismiss are cancelled if
        // the fragment is destroyed first.
        lifecycleScope.launch {
            view?.findViewById<ProgressBar>(ViewIds.pb_3)?.setGone()
            view?.findViewById<AppCompatImageView>(ViewIds.iv_check_3)?.setVisible()
            // This overwrites the same text view that initData sets at the end of step two, so
            // that line should have run before this call.
            view?.findViewById<TextView>(ViewIds.tv_check_wifi)?.text =
                requireContext().getText(R.string.wifi_connect_success)
            delay(500)
            dismiss()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_connect_wifi
    }

    override fun initViews(v: View?) {
        val animationView: LottieAnimationView? = view?.findViewById<LottieAnimationView>(ViewIds.lav)
        animationView?.setAnimation("wifi_loading.json")
    }

    override fun initData() {
        // The two delays run one after the other, so step one finishes at about 500 ms and step
        // two at about 1000 ms after initData.
        appScope.launch {
            delay(500)
            // View changes are wrapped in withContext(Dispatchers.Main) because widgets may only
            // be touched on the main thread.
            withContext(Dispatchers.Main) {
                view?.findViewById<ProgressBar>(ViewIds.pb_1)?.setGone()
                view?.findViewById<AppCompatImageView>(ViewIds.iv_check_1)?.setVisible()
                view?.findViewById<TextView>(ViewIds.tv_init_wifi)?.text =
                    requireContext().getText(R.string.wifi_inited)
            }
            delay(500)
            withContext(Dispatchers.Main) {
                view?.findViewById<ProgressBar>(ViewIds.pb_2)?.setGone()
                view?.findViewById<AppCompatImageView>(ViewIds.iv_check_2)?.setVisible()
                view?.findViewById<TextView>(ViewIds.tv_check_wifi)?.text =
                    requireContext().getText(R.string.wifi_connect_check_2)
            }
        }

    }

    override fun initListeners() {
        view?.findViewById<TextView>(ViewIds.btn_cancel)?.setOnClickListener {
            // Each connect type maps to its own analytics event name, so cancel clicks can be
            // counted per flow.
            when (connectType) {
                TYPE_AUTO_CONNECT -> log("Connect_WiFi_On_AutoConnect_Dialog_Cancel_Click")
                TYPE_FREE_WIFI -> log("Connect_WiFi_On_FreeWiFi_Dialog_Cancel_Click")
                TYPE_OTHER_WIFI -> log("Connect_WiFi_On_OtherWiFi_Dialog_Cancel_Click")
            }
            dismiss()
        }

    }

    /**
     * Returning false means the listener consumes no key, so Back and other keys get default
     * dialog handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        val animationView: LottieAnimationView? = view?.findViewById<LottieAnimationView>(ViewIds.lav)
        animationView?.cancelAnimation()
    }
}
