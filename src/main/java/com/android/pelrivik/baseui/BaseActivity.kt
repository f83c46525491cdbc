/*
 * Base screen layered on RxBaseActivity that wraps the context in a stored locale, keeps the
 * screen on and manages a single lazily created loading dialog. Lifecycle overrides drive the
 * rest. On restart it binds the stored user id to Agent again. On resume it runs any queued resume
 * actions once, if the pending flag is set. On destroy it flushes recorded events and drops the
 * dialog. When permissions end up permanently denied, it builds a ConfirmDialog whose text depends
 * on the first denied permission; its confirm button opens the system permission settings.
 */
package com.android.pelrivik.baseui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import agent.core.Agent
import app.util.EmptyUtils
import app.util.HotStartTimer
import app.util.PrefsStore
import app.util.ServiceUtils
import app.dialog.ConfirmDialog
import app.data.upload.LanguageUtil
import app.log.EventUploader
import app.ui.base.DrawableRes
import app.ui.base.LoadingDialog
import app.common.base.StringRes
import app.permission.request.Permission
import app.settings.PermissionSettings
import app.support.android.util.PermissionHelper
import com.pelrivik.android.base.RxBaseActivity
import com.pelrivik.android.base.common.UserModel
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.Utils
import kotlin.jvm.JvmField

abstract class BaseActivity : RxBaseActivity() {
    /**
     * Fragment tag used by showLoadingDialog; it is the full runtime class name, so each subclass
     * gets its own tag.
     */
    @JvmField val tag: String = javaClass.name
    var loadingDialog: LoadingDialog? = null
    /**
     * Callbacks that onResume runs in list order only while resumeActionsPending is true; after
     * they run, the list is cleared and the reference set to null.
     */
    var pendingResumeActions: ArrayList<(() -> Unit)>? = null
    /**
     * Set to false in onCreate, and again once onResume has run every queued action without an
     * exception.
     */
    var resumeActionsPending = false
    /**
     * Given a fresh instance on each permanent denial handled in onPermissionsDenied; being
     * lateinit, it must not be read before that assignment.
     */
    lateinit var confirmDialog: ConfirmDialog

    /**
     * Cancel handler attached only to the storage-permission dialog; it records one cancel event
     * and does nothing else.
     */
    class PermissionCancelListener : ConfirmDialog.OnCancelListener {
        override fun onCancel(view: View?) {
            EventUploader.recordEvent("StoragePermissionsDialogCancelClick")
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * After the base title bar setup, sets the app name as subtitle and the return icon; both
     * steps are skipped when the layout has no title bar.
     */
    override fun setupTitleBar() {
        super.setupTitleBar()
        if (titleBarView != null) {
            titleBarView.setSubPageTitle(getString(StringRes.app_name_wifi))
        }
        if (titleBarView != null) {
            titleBarView.setPageLeftBackDrawable(applicationContext, DrawableRes.ic_return)
        }
    }

    /**
     * Dismissing with state loss allowed avoids a throw after onSaveInstanceState; the reference
     * is cleared even if the dialog was never added, so the next show creates a new one.
     */
    fun dismissDialog() {
        if (loadingDialog != null && loadingDialog!!.isAdded) {
            loadingDialog!!.dismissAllowingStateLoss()
        }
        this.loadingDialog = null
    }

    fun ensureDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog()
        }
    }

    /**
     * Records a hot start only when the runtime class's simple name is MainActivity; it is called
     * just before opening the permission settings screen.
     */
    fun handleMainActivityExit() {
        if ("MainActivity" == javaClass.simpleName) {
            HotStartTimer.recordHotStart()
        }
    }

    open fun showLoadingDialog() {
        ensureDialog()
        if (!isFinishing) {
            showDialog(tag)
        }
    }

    fun trackEvent(eventName: String?) {
        EventUploader.recordEvent(eventName)
    }

    /**
     * Prefs are initialised with the raw context before the locale-wrapped context is attached; if
     * either step throws, the exception is printed and no base context is attached.
     */
    override fun attachBaseContext(newBase: Context?) {
        try {
            PrefsStore.getInstance().init(newBase)
            super.attachBaseContext(LanguageUtil.attachLocale(newBase))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the dialog if needed and shows it under the given fragment tag, unless the activity
     * is finishing.
     */
    fun showDialog(fragmentTag: String?) {
        ensureDialog()
        if (!isFinishing && loadingDialog != null) {
            loadingDialog!!.show(supportFragmentManager, fragmentTag)
        }
    }

    /**
     * After the base handling of a successful load, leaves this screen through onBackPressed; an
     * exception from either step is printed and swallowed.
     */
    override fun onLoadSuccess() {
        try {
            super.onLoadSuccess()
            onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Added before super.onCreate, so the screen stays on for the whole life of this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        this.resumeActionsPending = false
    }

    /**
     * Events are flushed before teardown; an exception at any step is printed, and it also skips
     * super.onDestroy.
     */
    override fun onDestroy() {
        try {
            EventUploader.flushEvents()
            if (this.loadingDialog != null) {
                this.loadingDialog!!.dismiss()
                this.loadingDialog = null
            }
            super.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        L.log(javaClass.name + "  onrestart")
        // The user id is bound again only when a UserModel is stored under user_bean_key and its
        // snid is non-empty.
        val userModel = PrefsStore.getInstance()
            .getObject("user_bean_key", UserModel::class.java)
        if (userModel != null && !TextUtils.isEmpty(userModel.snid)) {
            Agent.getInstance().bindUserId(userModel.snid)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Example: with two queued actions and the flag set, the log shows OnResumeFunc:2 and
            // both actions run in order, then the flag, list and reference are reset. If an action
            // throws, the flag and list stay unchanged, so the next resume runs the whole list
            // again.
            if (this.resumeActionsPending) {
                L.log(
                    """OnResumeFunc:${if (pendingResumeActions != null) pendingResumeActions!!.size else null}"""
                )
                if (pendingResumeActions != null) {
                    for (next in pendingResumeActions!!) {
                        next()
                    }
                }
                this.resumeActionsPending = false
                if (pendingResumeActions != null) {
                    pendingResumeActions!!.clear()
                }
                pendingResumeActions = null
            }
            L.log("Upload Screen: ----- " + javaClass.simpleName + " -----")
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Puts PermissionHelper in mode 0 and enables it for the given activity; open so subclasses
     * can set it up differently.
     */
    open fun setupPermissions(context: Activity) {
        PermissionHelper.setMode(context, 0)
        PermissionHelper.setEnabled(context, true)
    }

    override fun onPermissionsDenied(requestCode: Int, deniedPermissions: List<String>) {
        L.log("onFailed requestCode $requestCode")
        // A denial that arrives within the rapid-tap window is ignored, so no dialog appears.
        if (ServiceUtils.isRapidTap()) {
            return
        }
        if (!EmptyUtils.isEmpty(deniedPermissions)) {
            // Only permissions the user has permanently refused lead to a dialog; a plain denial
            // returns here.
            if (!Permission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
                return
            }
            if (deniedPermissions.isNotEmpty()) {
                L.log("deniedPermissions.get(0)  == " + deniedPermissions[0])
                // Only the first denied permission picks the message: camera first, then storage,
                // else a generic text. For example, denied [CAMERA, READ_EXTERNAL_STORAGE] shows
                // the camera text.
                if (Manifest.permission.CAMERA == deniedPermissions[0]) {
                    confirmDialog = ConfirmDialog()
                    confirmDialog.setContentText(
                        getString(
                            StringRes.please_open_camera_permission,
                            Utils.getAppName(this)
                        )
                    )
                        .setConfirmResId(StringRes.dialog_request_fail_yes)
                        .setCancelResId(StringRes.dialog_btn_cancel)
                    confirmDialog.setConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm(view: View?) {
                            this@BaseActivity.handleMainActivityExit()
                            PermissionSettings.open()
                        }
                    })
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && (Manifest.permission.READ_EXTERNAL_STORAGE == deniedPermissions[0] || Manifest.permission.WRITE_EXTERNAL_STORAGE == deniedPermissions[0])) {
                    // Storage is matched only below Android 11 (R); from R on, a storage denial
                    // falls through to the generic message.
                    EventUploader.recordEvent("StoragePermissionsDialogShow")
                    confirmDialog = ConfirmDialog()
                    confirmDialog.setContentText(
                        getString(
                            StringRes.please_open_storage_permission, Utils.getAppName(
                                this
                            )
                        )
                    )
                        .setConfirmResId(StringRes.dialog_request_fail_yes)
                        .setCancelResId(StringRes.dialog_btn_cancel)
                    confirmDialog.setConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm(view: View?) {
                            this@BaseActivity.trackEvent("StoragePermissionsDialogSetupClick")
                            this@BaseActivity.handleMainActivityExit()
                            PermissionSettings.open()
                        }
                    }).setCancelListener(PermissionCancelListener())
                } else {
                    confirmDialog = ConfirmDialog()
                    confirmDialog.setContentResId(StringRes.dialog_permisson_faile_desc)
                        .setConfirmResId(StringRes.dialog_request_fail_yes)
                        .setCancelResId(StringRes.dialog_btn_cancel)
                    confirmDialog.setConfirmListener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm(view: View?) {
                            this@BaseActivity.handleMainActivityExit()
                            PermissionSettings.open()
                        }
                    })
                }
            }
            // Shown with an empty fragment tag, and only while the activity is not finishing.
            if (confirmDialog != null && !isFinishing) {
                confirmDialog.show(supportFragmentManager, "")
            }
        }
    }
}
