/*
 * Dialog fragment that only inflates the dialog_loading layout; its view, data and listener hooks
 * are empty.
 */
package app.ui.base

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

class LoadingDialog : BaseDialogFragment() {

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int = LayoutRes.dialog_loading

    override fun initViews(view: View) {
    }

    override fun initData() {

    }

    override fun initListeners() {

    }

    /**
     * Returning false leaves every key event, back included, to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache: HashMap<Any, Any>? = null
}
