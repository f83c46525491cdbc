/*
 * Answers whether the app holds background-pop and usage-access permissions, and picks
 * device-specific permission texts for guidance screens. Each method falls back to the application
 * context from AppContext when given a null context, so callers may pass none.
 * isBackgroundPopAllowed branches on DeviceUtils brand checks: one branch consults
 * getBackgroundPermissionState, another consults hasVivoPermissionPage (which calls
 * canStartActivity), and otherwise it defers to a flag read from PrefsStore. The usage-access trio
 * isAppUseAllowed, hasRequiredPermissions and lacksRequiredPermissions chains down to
 * PermissionsHelper.isUsageAccessEnabled. The object keeps no state of its own.
 */
package app.download

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import app.common.base.AppContext
import app.util.DeviceUtils
import app.util.PrefsStore
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.util.BackgroundPermission
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper

object BackgroundPermissionChecker {
    /**
     * 是否开启后台弹出权限
     */
    fun isBackgroundPopAllowed(context: Context?): Boolean {
        val context = context ?: AppContext.getInstance().applicationContext
        // The stored flag is read up front but only used when no branch returns or throws: when
        // getBackgroundPermissionState gives CANNOT_JUDGE on the isXiaomiDevice branch, or when
        // the isVivoDevice branch finds the settings page.
        val localIsOpen = PrefsStore.getInstance()
            .getBoolean("open_background_pop_permission", false)
        try {
            when {
                // Branch order matters: a device matching isXiaomiDevice never reaches the
                // isVivoDevice check.
                DeviceUtils.isXiaomiDevice() -> when (getBackgroundPermissionState(context)) {
                    BackgroundPermission.YES -> return true
                    BackgroundPermission.NO -> return false
                    else -> {
                    }
                }
                DeviceUtils.isVivoDevice() -> {
                    // 没有vivo后台弹出权限页时返回true
                    if (!hasVivoPermissionPage(context)) {
                        return true
                    }
                }
                else -> return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from the brand checks or lookups counts as permission granted, not as
            // a denial.
            return true
        }
        return localIsOpen
    }

    /**
     * 是否开启应用使用权限
     */
    fun isAppUseAllowed(context: Context?): Boolean {
        val context = context ?: AppContext.getInstance().applicationContext
        return hasRequiredPermissions(context)
    }

    /**
     * 是否开启应用使用权限
     */
    fun hasRequiredPermissions(context: Context?): Boolean {
        val context = context ?: AppContext.getInstance().applicationContext
        return !lacksRequiredPermissions(context)
    }

    /**
     * 是否缺少应用使用权限
     */
    fun lacksRequiredPermissions(context: Context?): Boolean {
        val context = context ?: AppContext.getInstance().applicationContext
        // Usage access is only checked from API 21 on; below that nothing is reported as lacking,
        // so hasRequiredPermissions is true.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !PermissionsHelper.isUsageAccessEnabled(context))
    }

    /**
     * 是否存在可用的vivo后台弹出权限设置页
     */
    fun hasVivoPermissionPage(context: Context?): Boolean {
        val context = context ?: AppContext.getInstance().applicationContext
        val intent = Intent()
        // The intent names an explicit component by package and class, and passes our package name
        // as the "packagename" extra.
        intent.putExtra("packagename", context.packageName)
        intent.action = "com.vivo.permissionmanager"
        intent.setClassName(
            "com.vivo.permissionmanager",
            "com.vivo.permissionmanager.activity.StartBgActivityControlActivity"
        )
        // resolveActivity gives null when the named component is absent; then false is returned
        // without calling canStartActivity.
        val componentName = intent.resolveActivity(context.packageManager)
        //判断手机是否有该vivo权限页
        if (componentName != null) {
            L.log("applyVivoPermission  componentName1 ==> $componentName")
            return canStartActivity(context, intent)
        }
        return false
    }

    /**
     * 获取应用使用权限描述
     * @return String
     */
    fun getAppUsePermissionText(context: Context?): String {
        val context = context ?: AppContext.getInstance().applicationContext
        // The first matching DeviceUtils check wins; devices matching none get the same text as
        // the isSamsungDevice branch.
        return when {
            DeviceUtils.isOppoDevice() -> context.getString(R.string.PhoneBoost_AppUsePermission_OPPO)
            DeviceUtils.isVivoDevice() -> context.getString(R.string.PhoneBoost_AppUsePermission_VIVO)
            DeviceUtils.isHuaweiDevice() -> context.getString(R.string.PhoneBoost_AppUsePermission_Huawei)
            DeviceUtils.isXiaomiDevice() -> context.getString(R.string.PhoneBoost_AppUsePermission_MI)
            DeviceUtils.isSamsungDevice() -> context.getString(R.string.PhoneBoost_AppUsePermission_Samsung)
            else -> context.getString(R.string.PhoneBoost_AppUsePermission_Samsung)
        }
    }

    /**
     * 获取自启动权限描述，失败时返回"Autostart"
     */
    fun getAutoStartPermissionText(context: Context?): String? {
        val context = context ?: AppContext.getInstance().applicationContext
        // This default survives when getString throws, because the empty catch leaves
        // permissionText unchanged. Unlike getAppUsePermissionText, the first check here is
        // isMiui() rather than isXiaomiDevice().
        var permissionText: String? = "Autostart"
        try {
            permissionText = when {
                DeviceUtils.isMiui() -> context.getString(R.string.Selfstarting_SelfstartingPermissionMI)
                DeviceUtils.isHuaweiDevice() -> context.getString(R.string.Selfstarting_SelfstartingPermissionHuawei)
                DeviceUtils.isOppoDevice() -> context.getString(R.string.Selfstarting_SelfstartingPermissionOPPO)
                DeviceUtils.isVivoDevice() -> context.getString(R.string.Selfstarting_SelfstartingPermissionVIVO)
                else -> context.getString(R.string.Selfstarting_SelfstartingPermissionSuming)
            }
        } catch (ex: Exception) {
        }
        return permissionText
    }

    /**
     * 获取小米开权限情况
     */
    fun getBackgroundPermissionState(context: Context?): BackgroundPermission {
        val context = context ?: AppContext.getInstance().applicationContext
        // Checks run in order and the first match decides. For example, a code of 1471449599
        // returns YES before the API level is looked at, while a code of 1516204800 on API 23
        // passes this gate and returns YES at the M check below.
        if (DeviceUtils.getMiuiVersionCode() < 1471449600) {
            return BackgroundPermission.YES
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 the state cannot be judged, which makes isBackgroundPopAllowed fall
            // back to the stored flag.
            return BackgroundPermission.CANNOT_JUDGE
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M
            && DeviceUtils.getMiuiVersionCode() <= 1516204800
        ) {
            return BackgroundPermission.YES
        }
        // Only past all version gates does PermissionsHelper.hasBackgroundStartPermission decide
        // between YES and NO.
        return if (PermissionsHelper.hasBackgroundStartPermission(context)) {
            BackgroundPermission.YES
        } else {
            BackgroundPermission.NO
        }
    }

    /**
     * intent是否可用
     */
    fun canStartActivity(context: Context?, intent: Intent): Boolean {
        val context = context ?: AppContext.getInstance().applicationContext
        val packageManager = context.packageManager
        // The result depends on whether queryIntentActivities finds at least one activity for the
        // intent under MATCH_DEFAULT_ONLY; an empty list gives false.
        val resolveInfo = packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        if (resolveInfo.size > 0) {
            val resolveActivityInfo = intent.resolveActivityInfo(
                packageManager, PackageManager.MATCH_DEFAULT_ONLY
            )
            if (!resolveActivityInfo.exported) {
                L.log("applyVivoPermission not exported")
                return true
            }
            return true
        } else {
            L.log("applyVivoPermission not has Intent")
            return false
        }
    }
}
