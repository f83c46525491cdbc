/*
 * Dialog fragment with a title, a content area and either a cancel/confirm pair or a single
 * button, filled from fields set before it is shown. initViews uses string resources when a text
 * field is empty, and it can replace the content text with a custom view. Each button click
 * dismisses the dialog and reports the caller's clickTag to an OnButtonClickListener. Views are
 * looked up through a per-id cache that is emptied in onDestroyView. An optional lifecycle binding
 * dismisses the dialog on ON_STOP when its host activity is finishing.
 */
package com.android.pelrivik.baseui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.util.EmptyUtils
import app.util.ServiceUtils
import app.ui.base.BaseDialogFragment
import app.ui.ids.ViewIds
import app.ui.base.LayoutRes
import app.common.base.StringRes

class CommonDialog : BaseDialogFragment(), View.OnClickListener, LifecycleObserver {
    /**
     * 获取标题文本内容
     */
    var title: String? = ""

    /** 默认标题  */
    private var defaultTitleRes = StringRes.WiFiSafety_Tips
    /**
     * 获取次要部分文本内容
     */
    @JvmField
    var content: CharSequence? = ""
    /**
     * 获取取消按钮文本内容
     */
    private var cancelText = ""
    /** 默认取消按钮文字  */
    private var defaultCancelRes = StringRes.WiFiSafety_Cancel
    /**
     * 获取确认按钮文本内容
     */
    private var confirmText = ""
    /** 默认确认按钮文字  */
    private var defaultConfirmRes = StringRes.WiFiSafety_Confirm
    /**
     * 获取是否显示默认的 确定 取消按钮
     */
    var isShowDefaultButtons = true
    /**
     * Receives onConfirm and onCancel with clickTag; when null, button clicks only dismiss.
     */
    private var listener: OnButtonClickListener? = null
    /**
     * When set, a Back key press in onKey calls it, then dismisses the dialog and consumes the
     * key.
     */
    private var backCallback: BackPressCallback? = null
    /**
     * Read only in onKey: when it is non-null and the back branch does not apply, any key event is
     * consumed and dismisses the dialog.
     */
    private var dismissListener2: DialogInterface.OnDismissListener? = null
    /**
     * 获取内容显示区域自定义的View
     */
    var customView: View? = null
    /**
     * 获取确认按钮是否可用
     */
    var isConfirmEnabled = true

    /**
     * String resource for the content, used only when content is empty; 0 means none.
     */
    private var contentResId: Int = 0

    /** 是否可取消  */
    private var cancelable = true

    /** 按 id 缓存已查找的控件 */
    private var viewCache: HashMap<Int, View?>? = null

    override fun getLayoutId(): Int {
        return LayoutRes.dialog_common
    }

    /**
     * Passed back unchanged to both listener methods so one listener can tell dialogs apart; null
     * unless set.
     */
    var clickTag: Int? = null

    /**
     * Hides both default buttons and their divider and shows btn_normal, which onClick treats as
     * confirm; the non-null casts throw if any of these views is missing.
     */
    fun showSingleButtonLayout() {
        val btnCancel = findCachedViewById(ViewIds.btn_cancel) as TextView
        btnCancel.visibility = View.GONE
        val btnConfirm = findCachedViewById(ViewIds.btn_confirm) as TextView
        btnConfirm.visibility = View.GONE
        val viewMidLine = findCachedViewById(ViewIds.viewMidLine) as View
        viewMidLine.visibility = View.GONE
        val btnSingle = findCachedViewById(ViewIds.btn_normal) as TextView
        btnSingle.visibility = View.VISIBLE
    }

    /**
     * 绑定生命周期感知
     */
    fun bindLifecycle(context: Context): CommonDialog {
        // Contexts that are not lifecycle owners are ignored, so onDismiss never runs for them.
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(this)
        }
        return this
    }

    override fun initViews(view: View?) {
        // Title, cancel and confirm follow one rule: a non-empty field wins, otherwise the default
        // resource is set. A failing resource lookup is swallowed, and only confirm falls back to
        // a literal OK.
        if (!EmptyUtils.isEmpty(title)) {
            (findCachedViewById(ViewIds.tv_title) as TextView?)?.text = title
        } else {
            try {
                (findCachedViewById(ViewIds.tv_title) as TextView?)?.setText(defaultTitleRes)
            } catch (ignored: Exception) {
            }

        }
        if (!EmptyUtils.isEmpty(cancelText)) {
            (findCachedViewById(ViewIds.btn_cancel) as TextView?)?.text = cancelText
        } else {
            try {
                (findCachedViewById(ViewIds.btn_cancel) as TextView?)?.setText(defaultCancelRes)
            } catch (ignored: Exception) {
            }

        }
        if (!EmptyUtils.isEmpty(confirmText)) {
            (findCachedViewById(ViewIds.btn_confirm) as TextView?)?.text = confirmText
        } else {
            try {
                (findCachedViewById(ViewIds.btn_confirm) as TextView?)?.setText(defaultConfirmRes)
            } catch (ignored: Exception) {
                (findCachedViewById(ViewIds.btn_confirm) as TextView?)?.setText("OK")
            }

        }

        (findCachedViewById(ViewIds.btn_confirm) as TextView?)?.isEnabled = isConfirmEnabled

        // Content has no default: with empty content and contentResId 0, the layout's own text
        // stays.
        if (!EmptyUtils.isEmpty(content)) {
            (findCachedViewById(ViewIds.tv_content) as TextView?)?.text = content
        } else if (contentResId != 0) {
            try {
                (findCachedViewById(ViewIds.tv_content) as TextView?)?.setText(contentResId)
            } catch (ignored: Exception) {
            }

        }

        // A custom view takes the place of tv_content instead of being shown alongside it. On a
        // second show it leaves the layout of the destroyed view first.
        if (customView != null) {
            (customView!!.parent as? ViewGroup)?.removeView(customView)
            (findCachedViewById(ViewIds.layoutView) as FrameLayout).addView(customView)
            (findCachedViewById(ViewIds.tv_content) as TextView).visibility = View.GONE
        }
        // Applied last; btn_normal keeps its layout text, since only the two default buttons get
        // texts above.
        if (!isShowDefaultButtons) {
            showSingleButtonLayout()
        }
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener?): CommonDialog {
        this.listener = listener
        return this
    }

    fun setClickTag(clickTag: Int) {
        this.clickTag = clickTag
    }

    /**
     * Taps on the root dismiss only when cancelable, while taps on rl_common_dialog always dismiss
     * through onClick.
     */
    override fun initListeners() {
        findCachedViewById(ViewIds.btn_cancel)?.setOnClickListener(this)
        findCachedViewById(ViewIds.btn_confirm)?.setOnClickListener(this)
        findCachedViewById(ViewIds.btn_normal)?.setOnClickListener(this)
        findCachedViewById(ViewIds.rl_common_dialog)?.setOnClickListener(this)
        view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ServiceUtils.isRapidCall()) {
                    return
                }
                if (cancelable) {
                    dismissAllowingStateLoss()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // Taps that repeat within the rapid-call window are dropped, so a double tap cannot report
        // two clicks.
        if (ServiceUtils.isRapidCall()) {
            return
        }
        when (v?.id) {
            ViewIds.btn_cancel -> {
                // The dialog is dismissed before the listener is told, for both cancel and
                // confirm.
                dismiss()
                listener?.onCancel(clickTag)
            }

            ViewIds.btn_confirm, ViewIds.btn_normal -> {
                dismiss()
                listener?.onConfirm(clickTag)
            }

            ViewIds.rl_common_dialog -> {
                dismiss()
            }

            else -> {
            }
        }
    }

    fun setContent(content: CharSequence): CommonDialog {
        this.content = content
        return this
    }

    /**
     * Runs on the owner's ON_STOP after bindLifecycle, and dismisses only when the dialog is
     * attached and its context is a finishing Activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onDismiss() {
        if (isAdded && context is Activity) {
            val activity = context as Activity
            if (activity.isFinishing) {
                dismissAllowingStateLoss()
            }
        }
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * Creates the cache on first use; on a miss it searches the fragment's root view and stores
     * the result. Returns null before the view exists. A null result is stored too, but it reads
     * as a miss, so the next call searches again.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * The cached views belong to the destroyed hierarchy, so the cache is emptied to force fresh
     * lookups for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    /**
     * Example: with backCallback set and Back pressed, it calls back, dismisses and returns true.
     * With only dismissListener2 set, any key dismisses and returns true. With neither set, it
     * returns false and the key passes on.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        var intercept = false
        if (backCallback != null && keyCode == KeyEvent.KEYCODE_BACK) {
            backCallback!!.call()
            intercept = true
            dismiss()
        } else if (dismissListener2 != null) {
            intercept = true
            dismiss()
        }
        return intercept
    }

    override fun initData() {
    }


    /**
     * Both methods receive the dialog's clickTag, which may be null.
     */
    interface OnButtonClickListener {
        fun onConfirm(clickTag: Int?)

        fun onCancel(clickTag: Int?)
    }

    interface BackPressCallback {
        fun call()
    }
}
