/*
 * Runs the network repair screen, where NetworkRepairPresenter drives the UI through the
 * RepairView callbacks. appendRepairList shows the scan phase, showRepairList switches to the
 * repair phase, showProgress updates one row's state, and showRepairing opens the result screen
 * and closes this one. One dots animator is shared across the phases: each phase cancels the old
 * one before starting its own, and the lifecycle methods pause, resume and release it. Views are
 * found once and then kept in viewCache.
 */
package com.cylerix.android.keepwifi.ui.network.repair

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.startDotsAnimation
import app.network.repair.RepairView
import app.ui.ids.ViewIds
import app.util.animator.pauseAnimator
import app.util.animator.releaseValueAnimator
import app.util.animator.resumeAnimator
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.data.NetworkRepairInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class NetworkRepairActivity :BaseActivity(), RepairView {

    /**
     * Set in initViews; initListeners, showRepairList and onBackPressed call into it, so initViews
     * must run before them.
     */
    private lateinit var presenter: NetworkRepairPresenter
    private lateinit var adapter: RepairAdapter
    /**
     * Stays null until the first list callback arrives, which is why every lifecycle method
     * reaches it through ?.
     */
    private var animator: ValueAnimator ?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_network_repair
    }

    /**
     * Any Throwable from the presenter constructor is printed and the activity finishes.
     */
    override fun initViews() {
        try {
            presenter = NetworkRepairPresenter(application, this)
        } catch (e: Throwable) {
            e.printStackTrace()
            finish()
        }
    }

    /**
     * The adapter is created and attached here, before the presenter's first callback can call
     * setNewData or showProgress on it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        trackEvent("NetManager_NetFix_Show")
        setDefaultBackground()
        titleBarView.setSubPageTitle(R.string.Network_NetworkRepair)
        titleBarView?.setBackgroundColorResource(ContextCompat.getColor(this,R.color.gradient_blue_start))
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this,R.color.gradient_blue_start))
        findViewCached<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = RepairAdapter()
        findViewCached<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }

    override fun loadData() {
    }

    /**
     * The scan starts here rather than in loadData, which is empty.
     */
    override fun initListeners() {
        presenter.startScan()
    }

    /**
     * finish() follows the launch, so pressing Back on the result screen does not return here.
     */
    override fun showRepairing(suceess: Boolean) {
        startReturnActivity(suceess)
        finish()
    }


    override fun showProgress(type: Int, state: Int) {
        // The row whose item has that type takes the state; the repair list holds only the
        // problem rows. The full refresh rebinds every row, not just the changed one.
        adapter.data.firstOrNull { it.type == type }?.state = state
        adapter.notifyDataSetChanged()
    }

    override fun showRepairList(repairList: List<NetworkRepairInfo>) {
        var issues = "Issues="
        repairList.forEach {
            issues += "${presenter.typeName(it.type)}/"
        }
        // Switches the header to the repair phase: the problem count goes into the title (for
        // example, 3 items gives "3"), the scan dots are hidden, and new dots start on
        // tvRepairIng.
        findViewCached<AppCompatImageView>(ViewIds.ivState).setImageResource(R.drawable.ic_network_repair_ing)
        findViewCached<TextView>(ViewIds.tvScan).text = getString(R.string.Network_NetworkRepair_FoundProblems,repairList.size.toString())
        findViewCached<TextView>(ViewIds.tvScanIng).visibility = View.GONE
        findViewCached<TextView>(ViewIds.tvRepair).visibility = View.VISIBLE
        findViewCached<TextView>(ViewIds.tvRepairIng).visibility = View.VISIBLE
        findViewCached<TextView>(ViewIds.tvRepair).setText(R.string.Network_NetworkRepair_RestoreNetwork)
        adapter.setNewData(repairList)
        animator?.cancel()
        animator = startDotsAnimation(findViewCached<TextView>(ViewIds.tvRepairIng))
    }

    /**
     * Despite the name, setNewData replaces the adapter's whole list rather than adding to it. The
     * header switches back to the scan state, with tvRepair hidden.
     */
    override fun appendRepairList(scanList: List<NetworkRepairInfo>) {
        findViewCached<AppCompatImageView>(ViewIds.ivState).setImageResource(R.drawable.ic_network_repair_sean)
        findViewCached<TextView>(ViewIds.tvScan).setText(R.string.Network_NetworkRepair_Checking)
        findViewCached<TextView>(ViewIds.tvScanIng).visibility = View.VISIBLE
        findViewCached<TextView>(ViewIds.tvRepair).visibility = View.GONE
        animator?.cancel()
        animator = startDotsAnimation(findViewCached<TextView>(ViewIds.tvScanIng))
        adapter.setNewData(scanList)
    }

    override fun onBackPressed() {
        // The scan is stopped after super.onBackPressed, so it also stops when the activity
        // finishes this way.
        super.onBackPressed()
        presenter.stopScan()
    }

    override fun onDestroy() {
        super.onDestroy()
        animator?.releaseValueAnimator()
    }

    /**
     * This pairs with onStop, so the dots only move while the screen is visible.
     */
    override fun onResume() {
        super.onResume()
        animator?.resumeAnimator()
    }

    override fun onStop() {
        super.onStop()
        animator?.pauseAnimator()
    }

    /**
     * The result screen reads the outcome from the "IS_REPAIR_SUCCEED" boolean extra.
     */
    fun startReturnActivity(suceess:Boolean){
        val intent = Intent(this, NetworkRepairReturnActivity::class.java)
        intent.putExtra("IS_REPAIR_SUCCEED", suceess)
        startActivity(intent)
    }


    /**
     * Inner class, so it can use the activity's resources. Item type 0..5 chooses the row label,
     * and state 0..6 chooses the text, icon and color.
     */
    inner class RepairAdapter: BaseQuickAdapter<NetworkRepairInfo, BaseViewHolder>(R.layout.item_network_repair_info) {

        override fun convert(helper: BaseViewHolder?, item: NetworkRepairInfo?) {
            if (item == null || helper == null) {
                return
            }

            // Any type outside 0..5 shows the no_data string.
            helper.setText(R.id.tvName, when (item.type) {
                0 -> R.string.Network_NetworkRepair_Checkswitch
                1 -> R.string.Network_NetworkRepair_Connection
                2 -> R.string.Network_NetworkRepair_DHCP
                3 -> R.string.Network_NetworkRepair_DNS
                4 -> R.string.Network_NetworkRepair_HOSTS
                5 -> R.string.Network_NetworkRepair_Service
                else -> R.string.no_data
            })
            helper.setText(R.id.tvState,getStateTextRes(item.state))
            // States 0 and 3 swap which of ivState and pbIng is visible compared with the else
            // branch. Only the else branch sets the icon and the state text color.
            if (item.state == 0||3 == item.state) {
                helper.setGone(R.id.ivState, false)
                helper.setGone(R.id.pbIng, true)
            } else {
                helper.setGone(R.id.ivState, true)
                helper.setGone(R.id.pbIng, false)
                helper.setImageResource(R.id.ivState, getIconRes(item.state))
                helper.setTextColor(R.id.tvState, resources.getColor(getColorRes(item.state)))
            }
        }

        /**
         * Any state outside 0..6 shows no_data.
         */
        fun getStateTextRes(state: Int): Int {
            return when (state) {
                0 -> R.string.Network_NetworkRepair_Notdiagnosed
                1 -> R.string.Network_NetworkRepair_Normal
                2 -> R.string.Network_NetworkRepair_Abnormal
                3 -> R.string.Network_NetworkRepair_Repairing
                4 -> R.string.Network_NetworkRepair_Tobefixed
                5 -> R.string.Network_NetworkRepair_Repaired
                6 -> R.string.Network_NetworkRepair_RepairFailed
                else -> R.string.no_data
            }
        }

        /**
         * convert only calls this for states other than 0 and 3. State 6 and unknown states fall
         * to the warning icon; for example, 6 gives ic_home_warning.
         */
        fun getIconRes(state: Int): Int {

            return when (state) {
                1 -> R.drawable.ic_complete//正常
                2 -> R.drawable.ic_home_warning//异常
                4 -> R.drawable.ic_power_saving_mode_01//待修复
                5 -> R.drawable.ic_complete//已修复
                else -> R.drawable.ic_home_warning//修复失败
            }
        }

        /**
         * States 0 and 3, and any unknown state, fall to t4. convert does not reach this for 0 and
         * 3.
         */
        fun getColorRes(state: Int): Int {

            return when (state) {
                1 -> R.color.t2//正常
                2 -> R.color.b3//异常
                4 -> R.color.b2//待修复
                5 -> R.color.t2//已修复
                6 -> R.color.b3//修复失败
                else -> R.color.t4
            }
        }
    }

    /**
     * Maps a view id to the view found for it. An entry can hold null.
     */
    private val viewCache = HashMap<Int, View?>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(@IdRes viewId: Int): T {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache[viewId] = view
        }
        return view as T
    }

}
