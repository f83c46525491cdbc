/*
 * Starts activities only after checking that the intent resolves to at least one exported
 * default-category activity, and reports the outcome as a boolean instead of throwing.
 * launchActivityForResult and launchActivity both pass through canLaunchActivity, overwrite the
 * intent's flags with FLAG_ACTIVITY_NEW_TASK, and turn any exception into false.
 * applyVivoPermission builds one intent and retargets it at up to three vendor permission screens
 * in turn, probing each with resolveActivity. Only the first candidate is started for a result;
 * the later ones go through launchActivity, so no result arrives for requestCode.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelrivik.android.base.RxBaseActivity;
import com.pelrivik.android.base.utils.L;

public class ActivityStarter {

    /**
     * Returns true once the start call has been made; a failed check or any exception returns
     * false, so callers cannot tell "not found" from "threw".
     */
    public static boolean launchActivityForResult(Intent intent, Activity activity, int requestCode) {
        try {
            if (canLaunchActivity(intent, activity)) {
                // setFlags replaces every flag already on the intent rather than adding to it, so
                // flags the caller set earlier are lost.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Activities of type RxBaseActivity go through their own
                // startActivityForResultDirect; every other Activity uses the framework call.
                if (activity instanceof RxBaseActivity) {
                    ((RxBaseActivity) activity).startActivityForResultDirect(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
                return true;
            } else {
                L.debug("FloatWindowParamManager 无法启动此activity");
                return false;
            }
        } catch (Exception e) {
            L.debug("FloatWindowParamManager 启动Activity失败！！！！！！");
            return false;
        }
    }

    public static boolean launchActivity(Intent intent, Context context) {
        try {
            if (canLaunchActivity(intent, context)) {
                // NEW_TASK is needed because context may not be an Activity; the platform rejects
                // startActivity from a non-Activity context without it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } else {
                L.debug("FloatWindowParamManager 无法启动此activity");
                return false;
            }
        } catch (Exception e) {
            L.debug("FloatWindowParamManager 启动Activity失败！！！！！！");
            return false;
        }
    }

    public static boolean canLaunchActivity(Intent intent, Context context) {
        try {
            // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT. A null
            // intent or an empty match list gives false without further lookups.
            if (intent != null && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                // Checks the single best match: an activity that is not exported cannot be started
                // from another app. If resolveActivityInfo returns null, the dereference throws
                // and the catch returns false.
                if (intent.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY).exported) {
                    L.debug("FloatWindowParamManager 可以启动此activity");
                    return true;
                } else {
                    L.debug("FloatWindowParamManager 未export，无法启动此activity");
                    return false;
                }
            } else {
                L.debug("FloatWindowParamManager 找不到此activity");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.debug("FloatWindowParamManager 出错，无法启动此activity");
            return false;
        }
    }

    /**
     * The caller's package name travels as the extra "packagename". Each fallback keeps that extra
     * because only the action and component are overwritten.
     */
    public static boolean applyVivoPermission(Activity activity, int requestCode) {
        try {
            Intent launchIntent = new Intent();
            launchIntent.putExtra("packagename", activity.getPackageName());
            launchIntent.setAction("com.vivo.permissionmanager");
            launchIntent.setClassName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            ComponentName componentName = launchIntent.resolveActivity(activity.getPackageManager());
            if (componentName != null) {
                L.debug("applyVivoPermission1  componentName1 ==> " + componentName);
                // The only branch that is started for a result; the others below call
                // launchActivity, which ignores requestCode.
                return launchActivityForResult(launchIntent, activity, requestCode);
            } else {
                // setAction and setClassName overwrite the values set above on the same intent
                // object, so the fallbacks reuse one intent.
                launchIntent.setAction("com.iqoo.secure");
                launchIntent.setClassName("com.iqoo.secure",
                        "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
                if (launchIntent.resolveActivity(activity.getPackageManager()) != null) {
                    L.debug("applyVivoPermission1  pkg ==> com.iqoo.secure;  componentName ==>> com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
                    return launchActivity(launchIntent, activity);
                } else {
                    launchIntent.setAction("com.iqoo.secure");
                    launchIntent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
                    if (launchIntent.resolveActivity(activity.getPackageManager()) != null) {
                        L.debug("applyVivoPermission1  pkg ==> com.iqoo.secure;  componentName ==>> com.iqoo.secure.MainActivity");
                        return launchActivity(launchIntent, activity);
                    } else {
                        // Reached when none of the three components resolved; the last candidate
                        // is still passed to launchActivity, so its checks decide the result.
                        L.debug("applyVivoPermission1  pkg ==> com.vivo.permissionmanager;  componentName ==>> com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                        return launchActivity(launchIntent, activity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.debug("applyVivoPermission1 fail");
            return false;
        }
    }
}
