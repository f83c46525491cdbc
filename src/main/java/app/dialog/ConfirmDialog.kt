/*
 * Shows a confirmation dialog whose message and two button labels come from literal text or string
 * resource ids, set through chained setters that return the dialog. initData and setListeners
 * reach the layout's views through findView, which caches each lookup by id in a map that
 * onDestroyView empties. A click on the confirm or cancel button runs the matching listener and
 * then dismisses the dialog, unless ServiceUtils.isRapidCall flags the click. A click on the root
 * view dismisses only when cancelable is true, and onKey takes over the back key only when a
 * backPressCallback is present.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.common.base.BaseDialogFragment
import app.ui.ids.ViewIds
import app.common.base.LayoutIds
import app.util.EmptyUtils
import app.util.ServiceUtils
import java.util.HashMap

/**
 * 确认窗口
 *
 * @ClassName: ConfirmDialog
 */
@SuppressLint("ValidFragment")
class ConfirmDialog constructor() : BaseDialogFragment() {

    override fun getLayoutId(): Int = LayoutIds.dialog_common_layout

    private var contentText: CharSequence? = null

    /**
     * String resource id for the message, used only when contentText is empty; 0 means none, and
     * then the label's text is left untouched.
     */
    private var contentResId: Int = 0

    private var confirmText: String? = null

    private var confirmResId: Int = 0

    private var cancelText: String? = null

    private var cancelResId: Int = 0

    private var backPressCallback: BackPressCallback? = null

    /**
     * Public to read, but assigned only through setConfirmListener, which also returns this so
     * calls can be chained.
     */
    var confirmListener: OnConfirmListener? = null
        private set

    var cancelListener: OnCancelListener? = null
        private set

    /**
     * Read only by the root view's click handler; while false, clicks outside the buttons do
     * nothing.
     */
    var cancelable = false
        private set

    /**
     * Per-id cache of found views, created lazily by findView and emptied in onDestroyView so
     * views from a destroyed hierarchy are not handed out again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun setContentText(text: CharSequence?): ConfirmDialog {
        this.contentText = text
        return this
    }

    fun setCancelResId(resId: Int): ConfirmDialog {
        this.cancelResId = resId
        return this
    }

    fun setConfirmResId(resId: Int): ConfirmDialog {
        this.confirmResId = resId
        return this
    }

    fun setContentResId(resId: Int): ConfirmDialog {
        this.contentResId = resId
        return this
    }

    override fun initViews(view: View) {

    }

    override fun initData() {
        // Literal text wins over the resource id; the id is used only when isEmpty reports the
        // text empty, and 0 means unset.
        if (!EmptyUtils.isEmpty(contentText)) {
            val dialog_content = findView(ViewIds.dialog_content) as TextView?
            if (dialog_content != null) {
                dialog_content.text = contentText
            }
        } else {
            if (contentResId != 0) {
                val dialog_content = findView(ViewIds.dialog_content) as TextView?
                if (dialog_content != null) {
                    dialog_content.setText(contentResId)
                }
            }
        }
        if (!EmptyUtils.isEmpty(confirmText)) {
            val btn_confirm = findView(ViewIds.btn_confirm) as Button?
            if (btn_confirm != null) {
                btn_confirm.text = confirmText
            }

        } else {
            if (confirmResId != 0) {
                val btn_confirm = findView(ViewIds.btn_confirm) as Button?
                if (btn_confirm != null) {
                    btn_confirm.setText(confirmResId)
                }
            }
        }

        if (!EmptyUtils.isEmpty(cancelText)) {
            val btn_cancel = findView(ViewIds.btn_cancel) as Button?
            if (btn_cancel != null) {
                btn_cancel.text = cancelText
            }
        } else {
            if (cancelResId != 0) {
                val btn_cancel = findView(ViewIds.btn_cancel) as Button?
                if (btn_cancel != null) {
                    btn_cancel.setText(cancelResId)
                }
            }
        }
    }

    override fun setListeners() {
        val btn_confirm = findView(ViewIds.btn_confirm)
        if (btn_confirm != null) {
            btn_confirm.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A click that isRapidCall flags is dropped whole, so it neither runs the
                    // listener nor dismisses the dialog.
                    if (ServiceUtils.isRapidCall()) {
                        return
                    }
                    confirmListener?.onConfirm(view)
                    // The listener runs before dismissal; the state-loss variant still dismisses
                    // after the host's state has been saved instead of throwing.
                    dismissAllowingStateLoss()
                }
            })
        }

        val btn_cancel = findView(ViewIds.btn_cancel)
        if (btn_cancel != null) {
            btn_cancel.setOnClickListener { view ->
                if (ServiceUtils.isRapidCall()) {
                    return@setOnClickListener
                }
                cancelListener?.onCancel(view)
                dismissAllowingStateLoss()
            }
        }

        // Handles clicks on the fragment's root view itself, outside the buttons' own handlers,
        // and dismisses only when cancelable is set.
        val view = this.view
        view?.setOnClickListener { view ->
            if (ServiceUtils.isRapidCall()) {
                return@setOnClickListener
            }
            if (cancelable) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Back is consumed only when a callback exists: the callback runs, the dialog dismisses, and
     * true stops further handling; any other key, or back with no callback, returns false so
     * default handling continues.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (backPressCallback != null && keyCode == KeyEvent.KEYCODE_BACK) {
            backPressCallback!!.call()
            dismiss()
            return true
        }
        return false
    }

    fun setConfirmListener(listener: OnConfirmListener): ConfirmDialog {
        this.confirmListener = listener
        return this
    }

    fun setCancelListener(listener: OnCancelListener): ConfirmDialog {
        this.cancelListener = listener
        return this
    }

    interface BackPressCallback {
        fun call()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view or searches the fragment's root and stores the result; before the
     * root exists it returns null without caching, and because a stored null reads the same as a
     * missing entry, an id that isn't found is searched again on every call.
     */
    fun findView(id: Int): View? {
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

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy; clearing the map makes findView
        // search the new root if the view is created again.
        clearViewCache();
    }

    interface OnConfirmListener {
        fun onConfirm(view: View?)
    }

    interface OnCancelListener {
        fun onCancel(view: View?)
    }
}
