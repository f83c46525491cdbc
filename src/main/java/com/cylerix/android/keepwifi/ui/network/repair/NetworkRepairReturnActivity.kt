/*
 * Shows the result screen of the network repair flow and picks a blue success look or a red
 * failure look from the boolean extra "IS_REPAIR_SUCCEED". In the failure look an airplane-mode
 * action is shown. Tapping it switches airplane mode on and then off on an IO coroutine, and back
 * on the main thread either switches the screen to the success look or shows a toast. Each time
 * the success look is applied, a DateRange(1) event is posted on RxBus.
 */
package com.cylerix.android.keepwifi.ui.network.repair

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.common.base.RxBus
import app.state.DateRange
import app.util.ToastUtils
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.util.NetworkRepairUtils
import kotlinx.android.synthetic.main.activity_network_repair_return.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 网络检测修复完成页面
 */
class NetworkRepairReturnActivity : BaseActivity() {
    override fun initViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setDefaultBackground()
        titleBarView.setSubPageTitle(R.string.Network_NetworkRepair)
        // A missing extra defaults to true, so an intent without it opens the success look.
        val succeed = intent.getBooleanExtra("IS_REPAIR_SUCCEED", true)
        if (succeed) {
            showRepairSucceeded()
        } else {
            // The failure look uses the same steps as showRepairSucceeded with red resources, and
            // swaps which of the two actions is visible.
            titleBarView?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_red_start))
            statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_red_start))
            bg.setBackgroundResource(R.drawable.gradient_red)
            ivState.setImageResource(R.drawable.ic_fail)
            tvScan.text = getString(R.string.Network_NetworkRepair_NetworkRepairFailed)
            llGoGoogle?.visibility = View.GONE
            layoutSetAirplaneMode?.visibility = View.VISIBLE
        }
    }

    override fun initListeners() {
        llGoGoogle.setOnClickListener { }

        layoutSetAirplaneMode.setOnClickListener {
            setAirplaneMode()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_network_repair_return
    }

    override fun loadData() {

    }

    /**
     * isRepair ends up true only when both setAirplaneMode calls return true. If switching on
     * returns false, the wait and the switch-off are skipped and the failure toast is shown.
     */
    private fun setAirplaneMode() {
        MainScope().launch(Dispatchers.IO) {
            var isRepair = false
            if (NetworkRepairUtils.setAirplaneMode(true)) {
                kotlin.runCatching {
                    delay(1000)
                }
                isRepair = NetworkRepairUtils.setAirplaneMode(false)
            }

            // The view and toast updates are made on the main thread, because the toggling runs on
            // Dispatchers.IO.
            withContext(Dispatchers.Main) {
                if (isRepair) {
                    showRepairSucceeded()
                } else {
                    // 修复失败提示
                    ToastUtils.showToast(R.string.Network_NetworkRepair_RepairFailed)
                }
            }
        }
    }

    /**
     * This runs from initData when the extra is true and again after a successful airplane toggle.
     * Each call posts another RxBus event.
     */
    private fun showRepairSucceeded() {
        titleBarView?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_start))
        bg.setBackgroundResource(R.drawable.gradient_blue)
        ivState.setImageResource(R.drawable.ic_succeed)
        tvScan.text = getString(R.string.Network_NetworkRepair_NetworkRepairSuccessed)
        llGoGoogle?.visibility = View.VISIBLE
        layoutSetAirplaneMode?.visibility = View.GONE

        RxBus.getInstance().post(DateRange(1))
    }

    companion object
}
