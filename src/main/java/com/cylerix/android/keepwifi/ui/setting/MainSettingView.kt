/*
 * Provides drawer content with four entries: language, about, privacy policy and terms of service.
 * The host must pass in its DrawerLayout through setDrawer, because every click closes the drawers
 * first and the language popup is shown over it. Listeners are attached each time the view
 * attaches to a window. Picking a language fills one RestartDialog, kept and reused across picks,
 * with the chosen id, and cancelling that dialog dismisses it and resets the popup selection. The
 * language entry casts context to RxBaseActivity, so the view only works inside such an activity.
 */
package com.cylerix.android.keepwifi.ui.setting

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import app.ui.language.popup.LanguagePopup
import app.ui.language.popup.RestartDialog
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.browser.BrowserWebActivity
import com.pelrivik.android.base.RxBaseActivity
import kotlinx.android.synthetic.main.view_main_setting.view.*

class MainSettingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // Inflating with this view as the root attaches the layout to it, and the synthetic ids used
    // below are looked up in that layout.
    var view : View ?= inflate(getContext(), R.layout.view_main_setting, this)

    var mDrawer: DrawerLayout ?= null
    private var languageDialog: RestartDialog? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // setOnClickListener replaces any earlier listener, so attaching to a window again does
        // not stack duplicate handlers.
        initListener()
    }

    fun setDrawer(drawer:DrawerLayout){
        mDrawer = drawer
    }

    fun initListener(){
        tv_language?.setOnClickListener {
            mDrawer?.closeDrawers()
            val context = context as RxBaseActivity
            val languagePopup = LanguagePopup(context)
            languagePopup.itemClickListener = listener@{ view, id ->
                if (languageDialog == null) {
                    languageDialog = RestartDialog()
                }

                languageDialog?.cancelCallback = {
                    languageDialog?.dismiss()
                    languagePopup.resetSelection()
                }

                languageDialog?.languageId = id
                // A fragment dialog must not be shown by a finishing activity, so in that case the
                // pick is dropped.
                if (context.isFinishing) {
                    return@listener
                }
                val fm = context.supportFragmentManager
                if (fm != null) {
                    languageDialog?.show(fm, RestartDialog::class.java.name)
                }
            }
            if (context.isFinishing) {
                return@setOnClickListener
            }
            // Gravity.CENTER with zero offsets places the popup in the middle of the window that
            // holds the drawer.
            languagePopup.showAtLocation(mDrawer, Gravity.CENTER, 0, 0)
        }

        tv_about?.setOnClickListener {
            mDrawer?.closeDrawers()
            AboutActivity.start(context)
        }

        tv_privacy?.setOnClickListener {
            mDrawer?.closeDrawers()
            BrowserWebActivity.start(context, resources.getString(R.string.PrivatePolicy), "https://docs.example/privacy-policy", true, false)
        }

        tv_service?.setOnClickListener {
            mDrawer?.closeDrawers()
            BrowserWebActivity.start(context, resources.getString(R.string.TermsOfService), "https://docs.example/terms-of-service", true, false)
        }
    }
}
