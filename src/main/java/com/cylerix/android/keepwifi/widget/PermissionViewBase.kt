/*
 * Base for bottom-anchored permission guide panels. At construction the window height is chosen
 * from mode. playDismissAnimation shows the panel, shrinks it toward the upper right, then closes
 * it and asks PermissionGuideManager for the guide float view. isClosed records a dismiss, so an
 * animation that ends later does not repeat that hand-over. Subclasses supply the layout height
 * and may change the float view mode.
 */
package com.cylerix.android.keepwifi.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.pelrivik.android.base.BaseFloatView
import app.common.base.AppContext as BaseApp
import app.util.DeviceUtils
import app.util.animator.releaseAnimatorSet
import app.ui.ids.ViewIds
import permission.guide2.PermissionGuideManager

abstract class PermissionViewBase(context: Context?, var mode: Int) : BaseFloatView(context) {
    var dismissAniSet: AnimatorSet? = null
    var isClosed: Boolean = false
    var viewCache: HashMap<Int, View?>? = null

    init {
        // This runs in the base constructor, so a subclass override of getLayoutHeight runs before
        // that subclass's own properties are initialized.
        initPanelLayoutParams()
    }

    override fun dismiss() {
        super.dismiss()

        isClosed = true

        dismissAniSet?.releaseAnimatorSet()
    }

    override fun onBackKeyPressed() {
        // Unlike the guide float view, the back key closes the panel.
        dismiss()
    }

    // Shrinks the panel towards the right side, then hands over to the guide float view
    fun playDismissAnimation() {
        super.show()
        // If vgShow is not found, the panel stays shown with no animation and no hand-over.
        findCachedView(ViewIds.vgShow) ?: return
        // Example on a 1080 x 2340 screen: vgShow moves 1170 px up and 540 px right, scales from 1
        // to 0.2 and fades out, all over 1000 ms.
        val animTransY = ObjectAnimator.ofFloat(findCachedView(ViewIds.vgShow), "translationY", 0f, -DeviceUtils.getScreenHeight(context).toFloat() / 2)
        val animTransX = ObjectAnimator.ofFloat(findCachedView(ViewIds.vgShow), "translationX", 0f, DeviceUtils.getScreenWidth(context).toFloat() / 2)
        val animScaleX = ObjectAnimator.ofFloat(findCachedView(ViewIds.vgShow), "scaleX", 1f, 0.2f)
        val animScaleY = ObjectAnimator.ofFloat(findCachedView(ViewIds.vgShow), "scaleY", 1f, 0.2f)
        val animAlpha = ObjectAnimator.ofFloat(findCachedView(ViewIds.vgShow), "alpha", 1F, 0f)

        dismissAniSet = AnimatorSet()
        dismissAniSet?.apply {
            playTogether(animTransY, animTransX, animAlpha, animScaleX, animScaleY)
            duration = 1000
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // Skips the hand-over if the panel was already dismissed, for example by the
                    // back key during the animation; dismiss() below sets this flag, so the
                    // hand-over runs at most once per panel.
                    if (isClosed) {
                        return
                    }
                    dismiss()
                    PermissionGuideManager.permissionViewBase = null
                    PermissionGuideManager.showGuideFloatView(BaseApp.getInstance().application, getGuideFloatViewMode())
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            start()
        }
    }

    open fun getGuideFloatViewMode(): Int {
        return 0
    }

    abstract fun getLayoutHeight(): Int

    fun initPanelLayoutParams() {
        layoutParams?.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams?.gravity = Gravity.BOTTOM
        // Mode 0 uses the subclass panel height; any other mode, such as the mode 1 panels built
        // by showNextGuide, takes the full screen height.
        if (mode == 0) {
            layoutParams?.height = getLayoutHeight()
        } else {
            layoutParams?.height = DeviceUtils.getScreenHeight(context)
        }
    }

    // Looks up a child view by id and caches the result
    open fun findCachedView(id: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        var view = cache[id]
        if (view == null) {
            view = findViewById<View>(id)
            cache[id] = view
        }
        return view
    }

    override fun getLayoutResourceId(): Int = 0

    companion object
}
