/*
 * Dialog that explains a needed permission and hands the user's choice to a caller-supplied
 * callback. The caller assigns confirmClick, and tapping the panel or the confirm button runs it.
 * Only the close icon calls dismiss(). Every tap first passes the ServiceUtils.isRapidCall()
 * guard.
 */
package wifi.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.ui.base.BaseDialogFragment
import app.util.ServiceUtils
import com.cylerix.android.keepwifi.R
import app.ui.ids.ViewIds

class PermissionTipDialog : BaseDialogFragment(){
    /**
     * Set by the caller before the user taps; until then the panel and the confirm button do
     * nothing.
     */
    lateinit var confirmClick: () -> Unit
    override fun getLayoutId(): Int {
        return R.layout.dialog_wifi_permission_tip
    }

    override fun initViews(view: View) {
    }

    override fun initData() {
    }

    /**
     * The panel and the confirm button run the same callback and never call dismiss() themselves. Only
     * the close icon calls dismiss().
     */
    override fun initListeners() {
        view?.findViewById<LinearLayout>(ViewIds.vgPannel)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (ServiceUtils.isRapidCall()) return
                // The isInitialized check keeps an unset callback from throwing
                // UninitializedPropertyAccessException.
                if (::confirmClick.isInitialized) confirmClick.invoke()
            }
        })
        view?.findViewById<AppCompatImageView>(ViewIds.ivClose)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (ServiceUtils.isRapidCall()) return
                dismiss()
            }
        })
        view?.findViewById<Button>(ViewIds.btnConfirm)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (ServiceUtils.isRapidCall()) return
                if (::confirmClick.isInitialized) confirmClick.invoke()
            }
        })
    }

    /**
     * Key events are not consumed, so back keeps its default behavior.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
