/*
 * Keeps at most one permission prompt, one notification-settings prompt and one floating guide
 * overlay on screen, all held in this singleton. Each show method returns early if its view
 * already exists. Showing a permission prompt posts ShowPermissionTask to run 7 seconds later; it
 * adds the floating guide if allowed, then calls showNextGuide. Each hide method first cancels its
 * pending task and then dismisses the prompt. A false toGP also removes the floating guide and the
 * remaining prompt.
 */
package permission.guide2

import android.content.Context
import app.common.base.AppContext
import app.util.AppUtils
import com.cylerix.android.keepwifi.widget.GuideFloatView
import com.cylerix.android.keepwifi.widget.NotiSetPermissionViewBase
import com.cylerix.android.keepwifi.widget.PermissionView
import com.cylerix.android.keepwifi.widget.PermissionViewBase
import com.cylerix.android.keepwifi.widget.XiaomiAccessPermissionView
import com.pelrivik.android.base.utils.L
import java.util.concurrent.TimeUnit

/**
 * 权限引导管理类
 */
object PermissionGuideManager {
    //权限提示用到的参数
    private var permissionView: PermissionView? = null

    //权限提示用到的参数
    var permissionViewBase: PermissionViewBase? = null

    /**
     * 7 seconds, i.e. 7000 ms, is the wait between a permission prompt appearing and
     * ShowPermissionTask running.
     */
    private val DELAY_MILLIS = TimeUnit.SECONDS.toMillis(7)
    private var guideFloatView: GuideFloatView? = null
    /**
     * 通知栏权限设置界面
     */
    var notiSetPermissionView: NotiSetPermissionViewBase? = null
        private set
    //悬浮穿透view是否被显示
    var guideVisible = false

    fun setValue(value: String) {
        //值不会被保存
    }


    fun postHide() {
        // Queues HideGuideTask through AppContext.post instead of hiding the views at once.
        AppContext.post(HideGuideTask)
    }

    private object HideGuideTask : Runnable {
        override fun run() {
            // Passing false to both calls also dismisses the floating guide.
            hidePermissionView(false)
            hideNotiSetPermissionView(false)
        }
    }

    private val showPermissionTask: Runnable = ShowPermissionTask

    object ShowPermissionTask : Runnable {
        override fun run() {
            //悬浮引导未显示时先显示悬浮引导
            if (!AppUtils.isGuideVisibilityChecked() || !guideVisible) {
                if (AppUtils.canShowFloatView()) {
                    showGuideFloatView(AppContext.getInstance().application, 0)
                }
            }
            permissionView?.showNextGuide()
        }
    }

    fun hasPermissionView(): Boolean {
        return permissionView != null
    }

    fun hidePermissionView(toGP: Boolean) {
        try {
            // Cancels a pending ShowPermissionTask so it cannot reopen the guide or call
            // showNextGuide after the prompt is gone.
            AppContext.mainHandler.removeCallbacks(showPermissionTask)
            permissionView?.dismiss()
            permissionView = null
            // With toGP true the floating guide stays on screen; with false it is removed too.
            if (!toGP) {
                hideGuideFloatView()
                permissionView?.dismiss()
                permissionView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun showGuideFloatView(context: Context?, value: Int) {
        // Only one guide exists at a time, so a later call with another mode keeps the current
        // view and ignores value.
        if (guideFloatView != null) {
            return
        }
        guideFloatView = GuideFloatView(context, value)
        guideFloatView?.show()
        L.log("guideFloatView000:" + guideFloatView + ", mode:" + value)
    }

    fun showPermissionView(context: Context?) {
        if (permissionView != null) {
            return
        }

        permissionView = PermissionView(context, 0)
        permissionView?.show()
        // The same runnable instance is posted each time, which lets removeCallbacks in
        // hidePermissionView cancel it.
        AppContext.postDelayed(showPermissionTask, DELAY_MILLIS)
    }

    fun showXiaomiPermissionView(context: Context?) {
        if (permissionView != null) {
            return
        }

        permissionView = XiaomiAccessPermissionView(context, 0)
        permissionView?.show()
        AppContext.postDelayed(showPermissionTask, DELAY_MILLIS)
    }

    fun hideGuideFloatView() {
        L.log("guideFloatView000:$guideFloatView")
        guideFloatView?.dismiss()
        guideFloatView = null
    }


    private val showGuideTask: Runnable = ShowGuideTask

    private object ShowGuideTask : Runnable {
        override fun run() {
            if (AppUtils.canShowFloatView()) {
                // The guide mode comes from the settings prompt; if that prompt is null, no guide
                // is shown.
                notiSetPermissionView?.let {
                    showGuideFloatView(
                        AppContext.getInstance().application,
                        it.getGuideFloatViewMode()
                    )
                }
            }
            // Passing true removes the settings prompt but keeps the guide that was just shown.
            hideNotiSetPermissionView(true)
        }
    }

    /**
     * 隐藏通知栏权限设置界面
     */
    fun hideNotiSetPermissionView(toGP: Boolean) {
        try {
            AppContext.mainHandler.removeCallbacks(showGuideTask)
            notiSetPermissionView?.dismiss()
            notiSetPermissionView = null
            // permissionViewBase is cleared only on this path, together with the floating guide.
            if (!toGP) {
                hideGuideFloatView()
                permissionViewBase?.dismiss()
                permissionViewBase = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
