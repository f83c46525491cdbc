/*
 * Activity styled as a dialog that asks the user to open the app's permission settings, shown over
 * the lock screen with a transparent root and no title bar. The contentText, confirmText and
 * cancelText fields replace the layout's texts only when non-empty. Confirm opens the settings
 * screen and cancel notifies cancelListener; both then finish the activity. View lookups go
 * through findViewCached, which memoizes findViewById results by id.
 */
package com.pelrivik.android.base.common.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.common.base.ColorRes
import app.ui.ids.ViewIds
import app.common.base.LayoutIds
import app.util.ServiceUtils
import com.pelrivik.android.base.RxBaseActivity
import com.pelrivik.android.base.utils.PermissionsHelper

class SettingPermissonDialog:RxBaseActivity() {

    interface CancelClickListener{
        fun onClick(view: View?)
    }

    var cancelListener:CancelClickListener? = null

    var contentText:String? = null
    var cancelText:String? = null
    var confirmText:String? = null

    override fun getLayoutId(): Int {
        return LayoutIds.dialog_setting_permisson_layout
    }

    override fun preCreate() {
        super.preCreate()
        // Lets the dialog appear above the keyguard, dismiss it, wake the screen and keep it on
        // while shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }

    override fun initViews() {

    }

    override fun initListeners() {
        if (!TextUtils.isEmpty(contentText)){
            (findViewCached(ViewIds.dialog_content) as TextView?)?.text = contentText
        }

        if (!TextUtils.isEmpty(confirmText)){
            (findViewCached(ViewIds.btn_confirm) as Button?)?.text = confirmText
        }

        if (!TextUtils.isEmpty(cancelText)){
            (findViewCached(ViewIds.btn_cancel) as Button?)?.text = cancelText
        }
    }

    override fun loadData() {
        findViewCached(ViewIds.btn_confirm)?.setOnClickListener {
            // A click that ServiceUtils flags as a rapid repeat is ignored and leaves the activity
            // open.
            if (ServiceUtils.isRapidCall()){
                return@setOnClickListener
            }
            // Reflection failures from opening the settings are only printed, so the activity
            // still finishes.
            try {
                PermissionsHelper.openPermissionSettings(this@SettingPermissonDialog)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

            finish()
        }

        findViewCached(ViewIds.btn_cancel)?.setOnClickListener {
            if (ServiceUtils.isRapidCall()){
                return@setOnClickListener
            }

            cancelListener?.onClick(it)

            finish()
        }
    }



    override fun initData(savedInstanceState: Bundle) {
        rootLayout.setBackgroundResource(ColorRes.transparent)
        titleBarView.visibility = View.GONE
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val view = viewCache!![id]
        // A stored null is not told apart from a miss, so an id absent from the layout is searched
        // again on each call; a found view is returned from the map afterwards.
        if (view != null) {
            return view
        } else {
            val findView = findViewById<View>(id)
            viewCache!![id] = findView
            return findView
        }
    }
}
