/*
 * Shows a dialog that lists required permissions as PermissionGuideControllView rows and, from its
 * open button, sends the user to the notification guide or the auto-start guide. A click on open
 * sets waitingForResume and records in currentState which step was opened. The next onResume
 * clears the flag and calls refreshPermissionList, which either dismisses the dialog or rebuilds
 * the rows. Rows come from necessaryPermissionMap, sorted by PermissionEntryComparator. Selecting
 * a row opens the auto-start guide through openAutoStartSettings, and the back key dismisses.
 */
package permission.guide

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.DeviceUtils
import app.ui.ids.ViewIds
import app.download.AutoStartPermission
import app.download.BackgroundPermissionChecker
import app.download.PermissionGuideHelper
import app.ui.base.BaseDialogFragment
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.ui.permission.PermissionGuideControllView
import com.pelrivik.android.base.RxBaseActivity
import com.pelrivik.android.base.utils.PermissionsHelper

class PermissionHomeFragment : BaseDialogFragment() {

  // Set before a settings page is opened; the permission list is rebuilt on the next resume.
  var waitingForResume = false

  /**
   * currentState only ever holds statePermission or stateAutoStart, and starts at statePermission.
   */
  val statePermission = 1
  val stateAutoStart = 2
  private var currentState = statePermission

  /**
   * Maps a permission item id to the flag the comparator sorts on; it lives as long as the
   * fragment, so each rebuild reuses the same entries.
   */
  private val necessaryPermissionMap: LinkedHashMap<Int, Boolean> = LinkedHashMap()

  override fun getLayoutId(): Int {
    return R.layout.auto_start_permission_dialog
  }

  override fun initViews(view: View?) {
    // Clearing the layout first means the rows are not added twice if initViews runs again.
    requireView().findViewById<LinearLayout>(ViewIds.permission_layout).removeAllViews()
      //Build a permission list
      val permissionViews = buildPermissionViews()
      for (v in permissionViews) {
        requireView().findViewById<LinearLayout>(ViewIds.permission_layout).addView(v)
      }

    val tvOpen: TextView = requireView().findViewById(ViewIds.permission_open)
    tvOpen.setOnClickListener {
      waitingForResume = true

      log("Permission_Home_Open_Click")

      // Picks the next step from PermissionsHelper.isNotificationEnabled; currentState records it so
      // refreshPermissionList knows which step the user came back from.
      if (!PermissionsHelper.isNotificationEnabled(context)) {
        currentState = statePermission
        // The host activity must be an RxBaseActivity, since activity is cast here and in every
        // other place a guide is opened.
        PermissionGuideHelper.openNotificationGuide(false, activity as RxBaseActivity)
      } else {
        // With notifications already on, hasAutoStartPermission decides the step: true opens the
        // auto-start guide, and false closes the dialog.
        if (AutoStartPermission.hasAutoStartPermission()) {
          currentState = stateAutoStart
          openAutoStartSettings(activity as RxBaseActivity)

        } else {
          dismiss()
        }
      }
    }
  }

  override fun initListeners() {
  }

  override fun initData() {
    log("Permission_Home_Show")
  }

  /**
   * Shows the auto-start guide and logs when the callback reports a change.
   */
  private fun openAutoStartSettings(activity: RxBaseActivity) {

    // Neither callback touches waitingForResume, so a guide opened from a row click, unlike one
    // opened by the open button, does not refresh the list when the user returns.
    AutoStartPermission.showAutoStartDialog(
        activity,
        object : AutoStartPermission.AutoStartCallback {
          override fun onClosed() {
          }

          override fun onAutoStartChanged(enabled: Boolean) {
            log("Permission_Home_AutoStart_Open_Succeed")
          }
        }
    )
  }

  override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
    // The back key dismisses on its first down event only and consumes that event; a repeat of a
    // held key is not handled.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
      dismiss()
      return true
    }
    return false
  }

  override fun onResume() {
    super.onResume()
    // The flag makes the refresh run once for each guide opened by the open button, rather than on
    // every resume, such as the first one after the dialog is shown.
    if (waitingForResume) {
      waitingForResume = false
      refreshPermissionList()
    }
  }


  private fun buildPermissionViews(): ArrayList<View> {
    val list: ArrayList<View> = ArrayList()
    // True when isVivoDevice and hasVivoPermissionPage both hold, or when isXiaomiDevice holds;
    // the same value is passed to every row.
    val vivoTriggered = DeviceUtils.isVivoDevice() &&
        BackgroundPermissionChecker.hasVivoPermissionPage(requireContext())
    val shouldReplaceWithAutoStartGuide =
        vivoTriggered || DeviceUtils.isXiaomiDevice()

    // Only selfStartMode is ever put here, so the list has one row; putting the same key on a refresh
    // keeps its place and value.
    necessaryPermissionMap[PermissionGuideControllView.selfStartMode] = true

    // The loop runs over a sorted copy, so the map itself keeps its insertion order.
    val entries = necessaryPermissionMap.entries.sortedWith(PermissionEntryComparator())
    for (entry in entries) {
      list.add(
          PermissionGuideControllView(
              activity as RxBaseActivity,
              entry.key,
              shouldReplaceWithAutoStartGuide,
              object : PermissionGuideControllView.StatusCallBack {
                override fun onStatusSelected(view: PermissionGuideControllView, permissionItem: Int) {
                  // Only the selfStartMode item opens the auto-start guide; any other item is ignored.
                  if (permissionItem == PermissionGuideControllView.selfStartMode) {
                    openAutoStartSettings(activity as RxBaseActivity)
                  }
                }
              }
          )
      )
    }
    return list
  }
  fun refreshPermissionList() {
    // After the notification step, the notification state is only logged, and a false
    // hasAutoStartPermission closes the dialog instead of rebuilding it; after the auto-start step
    // the rows are always rebuilt.
    if(currentState == statePermission) {
      if (PermissionsHelper.isNotificationEnabled(context)) {
        log("Permission_Home_Notification_Open_Succeed")
      }
      val hasAutoStart = AutoStartPermission.hasAutoStartPermission()
      if(!hasAutoStart) {
        dismiss()
        return
      }
    }
      // Safe calls mean a null view or layout skips the rebuild without error, whereas initViews
      // uses requireView and would throw.
      view
        ?.findViewById<LinearLayout>(ViewIds.permission_layout)
        ?.removeAllViews()
 
      for (v in buildPermissionViews()) {
        view
          ?.findViewById<LinearLayout>(ViewIds.permission_layout)
          ?.addView(v)
      }

  }

  /**
   * Puts entries whose value is false before those whose value is true, then orders by ascending
   * key within equal values; for example (3,true), (1,false), (2,false) sort to (1,false),
   * (2,false), (3,true).
   */
  private class PermissionEntryComparator : Comparator<MutableMap.MutableEntry<Int, Boolean>> {
    override fun compare(
        o1: MutableMap.MutableEntry<Int, Boolean>,
        o2: MutableMap.MutableEntry<Int, Boolean>
    ): Int {
      when {
        // Zero comes back only for equal keys, which two entries of one map never share.
        o1.value == o2.value -> return if (o1.key < o2.key) -1 else (if (o1.key > o2.key) 1 else 0)
        o1.value && !o2.value -> return 1
        else -> return -1
      }
    }
  }
}
