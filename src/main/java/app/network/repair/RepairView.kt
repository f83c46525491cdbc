/*
 * Repair screen contract: replace or extend the list, show current-of-total progress, and toggle
 * the repairing state.
 */
package app.network.repair

import app.common.base.TypedRxModel
import com.cylerix.android.keepwifi.data.NetworkRepairInfo

interface RepairView : TypedRxModel<RepairCallback> {
    fun showRepairList(list: List<NetworkRepairInfo>)

    fun appendRepairList(list: List<NetworkRepairInfo>)

    fun showProgress(current: Int, total: Int)

    fun showRepairing(repairing: Boolean)
}
