/*
 * Shows a reminder panel about the self-starting permission over a dialog-coloured background and
 * dismisses it with a fly-out animation. initData sets the text and background. Back presses go
 * through close, which drops rapid repeats and plays the exit animation, and the activity finishes
 * only when that animation ends. onStop detaches and cancels the animator once the activity is
 * finishing or destroyed.
 */
package com.cylerix.android.keepwifi.ui.permission

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Build
import android.os.Bundle
import app.log.EventUploader
import app.util.DeviceUtils
import app.util.ServiceUtils
import app.util.view.setGone
import app.download.PermissionGuideHelper
import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.R
import kotlinx.android.synthetic.main.activity_auto_start_permission_remind.*

class AutoStartPermissionRemindActivity : BaseActivity() {

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.activity_auto_start_permission_remind
    }

    override fun initViews() {
    }

    override fun initListeners() {

    }

    override fun loadData() {
    }

    override fun preCreate() {
        clearWindowBackground = false
        // Android 8.0 rejects a fixed orientation on translucent or floating activities, so only
        // that release unlocks it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating) {
            unlockScreenOrientation()
        }

    }

    private var exitAnimator: AnimatorSet? = null

    fun playExitAnimation() {
        if(layout_remind != null) {
            // Clearing the dimmed background first leaves only the panel visible while it moves.
            rootLayout.setBackgroundResource(R.color.transparent)
            // Over 1000 ms the panel moves right by half the screen width and up by the full
            // height while shrinking to 10% and fading. On a 1080 by 2340 screen it ends 540 px
            // right and 2340 px up.
            val translationX = ObjectAnimator.ofFloat(layout_remind, "translationX", 0f, DeviceUtils.getScreenWidth(this).div(2).toFloat())
            val translationY = ObjectAnimator.ofFloat(layout_remind, "translationY", 0f, DeviceUtils.getScreenHeight(this).times(-1).toFloat())
            val scaleX = ObjectAnimator.ofFloat(layout_remind, "scaleX", 1f, 0.1f)
            val scaleY = ObjectAnimator.ofFloat(layout_remind, "scaleY", 1f, 0.1f)
            val alpha = ObjectAnimator.ofFloat(layout_remind, "alpha", 1f, 0f)

            exitAnimator = AnimatorSet().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (!isFinishing) {
                            finish()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }

                })
                playTogether(translationY, translationX, alpha, scaleX, scaleY)
                duration = 1000
                start()
            }
        }
    }
    override fun initData(bundle: Bundle?) {
        EventUploader.recordEvent("Auto_bottom_Show")
        titleBarView.setGone()
        rootLayout.setBackgroundResource(R.color.bg_dialog)
        tv_content?.text = getString(R.string.Auto_content1, PermissionGuideHelper.getSelfStartingPermissionText(this))

    }


    fun close() {
        // When isRapidCall reports a quick repeat, the call is dropped so the exit animation is
        // not restarted.
        if (ServiceUtils.isRapidCall()) {
            return
        }
        playExitAnimation()
    }

    override fun finish() {
        super.finish()
        // Zero resources turn off the window transition, because the panel animation already
        // showed the exit.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        // Back never finishes directly; the activity ends only through the exit animation.
        close()
    }

    override fun onStop() {
        super.onStop()
        if(isFinishingOrDestroyed()) {
            try {
                // Listeners are removed before cancel because cancelling an AnimatorSet also
                // reports onAnimationEnd, which would call finish again.
                exitAnimator?.let {
                    it.removeAllListeners()
                    it.cancel()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
