/*
 * Base fragment that defers its data loading until it is both attached to a created activity and
 * marked visible through setUserVisibleHint. It then calls onLazyLoad once, and again only when a
 * forced fetch asks for it. The created, visibleToUser and dataFetched flags are shared by
 * onActivityCreated, setUserVisibleHint and fetchData, and either of the first two may arrive
 * first. onResume runs and drops any queued resume callbacks. A permission denial goes to a
 * hosting BaseActivity when there is one, otherwise to a settings-prompt ConfirmDialog kept in
 * permissionDialog.
 */
package app.ui.base

import android.os.Build
import android.os.Bundle
import android.view.View
import app.common.base.BaseFragment
import app.common.base.StringRes
import app.util.EmptyUtils
import app.util.ServiceUtils
import app.dialog.ConfirmDialog
import app.permission.core.PermissionCallbacks
import app.permission.request.Permission
import app.settings.PermissionSettings
import app.log.EventUploader
import com.android.pelrivik.baseui.BaseActivity
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.Utils

abstract class LazyFragment : BaseFragment() {
    /**
     * 伪标题
     */
    override fun initTitleBar() {
        super.initTitleBar()

        titleBarView?.setSubPageTitle(getString(StringRes.app_name_wifi))
        titleBarView?.setPageLeftBackDrawable(context, DrawableRes.ic_return)
    }

    open fun isActivityGone(): Boolean {
        // Checks activity for null first, so requireActivity, which throws when detached, is only
        // reached with an attached activity.
        return activity == null || requireActivity().isFinishing || requireActivity().isDestroyed
    }

    //==============  数据悬浮加载管理 Start ============
    private var created: Boolean = false

    /**
     *  fragment是否已经创建
     */
    fun isCreated():Boolean{
        return created
    }

    private var visibleToUser: Boolean = false

    /**
     * 是否已经加载过 fetchData(boolean force) 的数据
     */
    private var dataFetched: Boolean = false

    /**
     * Non-forced fetch, so it loads only the first time the flags allow it; subclasses can
     * override this.
     */
    open fun tryFetchData():Boolean = fetchData(false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Until this is set, fetchData does nothing even while visible, so a fragment already
        // marked visible loads here.
        created = true
        tryFetchData()
    }

    private var permissionDialog: ConfirmDialog? = null
    fun dismissPermissionDialog() {
        permissionDialog?.let {
            // The dialog is dismissed only when isAdded is true, but the reference is always cleared.
            if (it.isAdded) {
                it.dismissAllowingStateLoss()
            }
            permissionDialog = null
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        visibleToUser = isVisibleToUser
        L.log("fetchData setUserVisibleHint $isVisibleToUser")
        tryFetchData()
    }

    /**
     * 加载懒加载数据,
     * force true 强制加载
     */
    open fun fetchData(force: Boolean): Boolean {
        // Example: created and visible with dataFetched false loads and returns true. A later
        // setUserVisibleHint(true) finds dataFetched true, takes the else branch and returns
        // false. fetchData(true) in that state loads again. When either flag is false, neither
        // hook runs.
        if (visibleToUser && created && (!dataFetched || force)) {
            onLazyLoad()
            dataFetched = true
            return true
        } else if (created && visibleToUser) {
            onLazyUnload()
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed only when there is no activity or it is finishing; otherwise it
        // stays on the activity's fragment manager, where it was shown.
        if (activity == null || activity!!.isFinishing()) {
            dismissPermissionDialog()
        }
    }

    /**
     * This class only reads and resets the flag. While it is true, the next onResume invokes every
     * callback in resumeCallbacks in list order, then resets the flag and drops the list, so each
     * queued callback runs once.
     */
    var resumeCallbacksPending: Boolean = false
    var resumeCallbacks: ArrayList<() -> Unit>? = null

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        if (resumeCallbacksPending) {
            L.log("OnResumeFunc:" + resumeCallbacks?.size)
            resumeCallbacks?.forEach {
                it()
            }
            resumeCallbacksPending = false
            resumeCallbacks?.clear()
            resumeCallbacks = null
        }

        backHandler?.pushFragment(this)

        L.log("Upload Screen: ----- " + javaClass.simpleName + " -----")
    }

    open fun onLazyLoad() {}

    fun onLazyUnload() {}

    override fun onPermissionsDenied(requestCode: Int, deniedPermissions: MutableList<String>) {
        L.log("onFailed requestCode $requestCode")
        val activity = activity
        // A live BaseActivity host handles the denial itself; the rest of this method runs only
        // when the activity is null, finishing or of another type.
        if (activity != null && !activity.isFinishing && activity is BaseActivity) {
            activity.onPermissionsDenied(requestCode, deniedPermissions)
            return
        }

        // Drops the denial when ServiceUtils reports a rapid tap, before any dialog is built.
        if (ServiceUtils.isRapidTap()) {
            return
        }

        if (EmptyUtils.isEmpty(deniedPermissions)) {
            return
        }
        // Only permanently denied permissions get a dialog. The first list entry picks the text:
        // camera; storage on releases below Android 11 (R), with event logging; or a generic
        // message.
        if (Permission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            if (deniedPermissions.size > 0) {
                L.log("deniedPermissions.get(0)  == " + deniedPermissions.get(0))
                if ("android.permission.CAMERA" == deniedPermissions.get(0)) {
                    permissionDialog = ConfirmDialog()
                    permissionDialog?.setContentText(
                        getString(
                            StringRes.please_open_camera_permission,
                            Utils.getAppName(context)
                        )
                    )
                        ?.setConfirmResId(StringRes.permission_setting)?.setCancelResId(StringRes.permission_cancel)
                    permissionDialog?.setConfirmListener(object :
                        ConfirmDialog.OnConfirmListener {
                        override fun onConfirm(view: View?) {
                            PermissionSettings.open()
                        }
                    })
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                    ("android.permission.READ_EXTERNAL_STORAGE" == deniedPermissions.get(0) || "android.permission.WRITE_EXTERNAL_STORAGE" == deniedPermissions.get(
                        0
                    ))
                ) {
                    logEvent("StoragePermissionsDialogShow")
                    permissionDialog = ConfirmDialog()
                    permissionDialog?.setContentText(
                        getString(
                            StringRes.please_open_storage_permission,
                            Utils.getAppName(context)
                        )
                    )
                        ?.setConfirmResId(StringRes.permission_setting)?.setCancelResId(StringRes.permission_cancel)
                    permissionDialog?.setConfirmListener(object :
                        ConfirmDialog.OnConfirmListener {
                        override fun onConfirm(view: View?) {
                            logEvent("StoragePermissionsDialogSetupClick")
                            PermissionSettings.open()
                        }
                    })?.setCancelListener(object : ConfirmDialog.OnCancelListener {
                        override fun onCancel(view: View?) {
                            logEvent("StoragePermissionsDialogCancelClick")
                        }
                    })
                } else {
                    permissionDialog = ConfirmDialog()
                    permissionDialog?.setContentResId(StringRes.dialog_permisson_faile_desc)?.setConfirmResId(
                        StringRes.permission_setting
                    )?.setCancelResId(StringRes.permission_cancel)
                    permissionDialog?.setConfirmListener(object :
                        ConfirmDialog.OnConfirmListener {
                        override fun onConfirm(view: View?) {
                            PermissionSettings.open()
                        }
                    })
                }
            }
            // Shows whichever dialog was built only if an activity is still attached and not
            // finishing; otherwise the dialog stays referenced but unshown.
            val currentActivity = this.activity
            if (permissionDialog != null && currentActivity != null && !currentActivity.isFinishing()) {
                permissionDialog?.show(currentActivity.supportFragmentManager, "")
            }
        }
    }

    fun logEvent(content: String?) {
        EventUploader.recordEvent(content)
    }


    /**
     * Returns this fragment as the callback target; subclasses may return another handler or null.
     */
    open fun getPermissionRequester(): PermissionCallbacks? {
        return this
    }

    private var viewCache: HashMap<Any, Any>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
