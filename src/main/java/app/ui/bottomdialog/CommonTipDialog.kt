/*
 * Tip dialog with a title, a message and one submit button, configured through its setters before
 * its views are initialised. initViews fills in a default title and button label when none were
 * set. Every view lookup goes through a per-fragment cache that is emptied when the view is
 * destroyed. Tapping submit hands the stored submit value to the listener and dismisses, while
 * tapping the root layout only dismisses.
 */
package app.ui.bottomdialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.ui.base.BaseDialogFragment
import app.ui.ids.ViewIds
import app.ui.base.LayoutRes
import app.common.base.StringRes
import app.util.EmptyUtils
import app.util.ServiceUtils

class CommonTipDialog : BaseDialogFragment(), View.OnClickListener {
    private var title:String=""
    private var content:String=""
    private var submitText:String=""
    fun setSubmitListener(listener: OnSubmitListener?) {
        submitListener = listener
    }

    override fun getLayoutId(): Int {
        return LayoutRes.dialog_bom_tip_common
    }

    override fun initViews(view: View?) {
        // The content gets no default, so an unset message leaves the content text empty.
        if (EmptyUtils.isEmpty(title)) {
            title = getString(StringRes.WhatsAppCleaning_Dialoge_Title)
        }
        if (EmptyUtils.isEmpty(submitText)) {
            submitText = getString(StringRes.dialog_btn_confirm)
        }
        findViewCached(ViewIds.tv_title)?.let {
            (it as TextView).text = title
        }
        findViewCached(ViewIds.tv_content)?.let {
            (it as TextView).text = content
        }
        findViewCached(ViewIds.btn_submit)?.let {
            (it as Button).text = submitText
        }
    }

    fun setSubmitText(submit:String){
        this.submitText=submit
    }

    /**
     * Returning false leaves every key, back included, to the default dialog handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun initData() {

    }

    override fun initListeners() {
        findViewCached(ViewIds.btn_submit)?.setOnClickListener(this)
        findViewCached(ViewIds.rl_common_dialog)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Taps for which ServiceUtils.isRapidCall returns true are dropped before any listener
        // call or dismiss.
        if (ServiceUtils.isRapidCall()) {
            return
        }

        val id = v?.id
        if (id == ViewIds.btn_submit) {
            // submitValue stays null unless setSubmitValue was called, and the listener is called
            // before the dialog is dismissed.
            submitListener?.onSubmit(submitValue)
            dismiss()
        } else if (id == ViewIds.rl_common_dialog) {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    fun setContent(content:String){
        this.content=content
    }
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The map is created on first use and each view that is found is cached. When the fragment has
     * no view or the id is absent, null is returned and nothing is cached, so the next call
     * searches again.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val cached = viewCache!![id]
        if (cached == null) {
            val view = this.view?.findViewById<View?>(id)
            if (view == null) {
                return null
            }
            viewCache!![id] = view
        }
        return viewCache!![id]
    }
    private var viewCache: HashMap<Int, View?>? = null
    fun setSubmitValue(value: Int) {
        this.submitValue = value
    }

    private var submitListener: OnSubmitListener? = null
    private var submitValue: Int? = null

    interface OnSubmitListener {
        fun onSubmit(value: Int?)
    }
}
