/*
 * Opens settings screens that guide the user to grant notification or app permissions, and
 * supplies a device-specific self-start permission text. openNotificationGuide first tries the
 * notification settings and falls back to tryOpenSettings. That method tries the app info page and
 * then the system settings through AutoStartPermission. Afterwards the guide type is stored in
 * PrefsStore after a delay.
 */
package app.download

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.common.base.AppContext
import app.util.DeviceUtils
import app.util.PrefsStore
import com.cylerix.android.keepwifi.R
import com.pelrivik.android.base.utils.L

object PermissionGuideHelper {

    /**
     * 获取自启动权限描述
     * @return String
     */
    fun getSelfStartingPermissionText(context: Context?): String? {
        val context = context ?: AppContext.getInstance().applicationContext
        var permissionText: String? = null
        // The checks mirror BackgroundPermissionChecker.getAutoStartPermissionText in order, but
        // there is no default text and no catch, so a failing getString reaches the caller.
        if (DeviceUtils.isMiui()) {
            permissionText =
                context?.getString(R.string.Selfstarting_SelfstartingPermissionMI)
        } else if (DeviceUtils.isHuaweiDevice()) {
            permissionText =
                context?.getString(R.string.Selfstarting_SelfstartingPermissionHuawei)
        } else if (DeviceUtils.isOppoDevice()) {
            permissionText =
                context?.getString(R.string.Selfstarting_SelfstartingPermissionOPPO)
        } else if (DeviceUtils.isVivoDevice()) {
            permissionText =
                context?.getString(R.string.Selfstarting_SelfstartingPermissionVIVO)
        } else {
            permissionText =
                context?.getString(R.string.Selfstarting_SelfstartingPermissionSuming)
        }
        return permissionText
    }

    /**
     * 打开推送消息权限设置页
     */
    fun openNotificationGuide(isNotificationGuide: Boolean, activity: FragmentActivity?) {
        if (activity != null) {
            try {
                AutoStartPermission.openNotificationSettings(activity, 0)
            } catch (e: Exception) {
                L.log(e.message)
                // tryOpenSettings returns true only when both of its fallbacks threw; then the
                // method returns without writing the preference below.
                if (tryOpenSettings(activity)) {
                    return
                }
            }
        }
        // This also runs for a null activity. It stores 1 for a notification guide and 0
        // otherwise, 500 ms later.
        AppContext.postDelayed({ PrefsStore.getInstance().putInt("notification_setting_permission_guide_type", if (isNotificationGuide) 1 else 0) }, 500)
    }

    fun tryOpenSettings(activity: FragmentActivity?): Boolean {
        // Stays false when activity is null or when either screen opens without throwing.
        var needReport = false
        if (activity != null) {
            try {
                AutoStartPermission.openAppInfo(activity, 0)
            } catch (e: Exception) {
                L.log(e.message)
                try {
                    AutoStartPermission.openSystemSettings(activity)
                } catch (e: Exception) {
                    L.log(e.message)
                    needReport = true
                }
            }
        }
        return needReport
    }
}
