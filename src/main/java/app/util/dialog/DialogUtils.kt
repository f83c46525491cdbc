package app.util.dialog

import app.ui.base.BaseDialogFragment
import com.pelrivik.android.base.utils.L

/**
 * 检查并释放对话框
 */
fun releaseDialogs(vararg dialogs: BaseDialogFragment?) {
    L.debug("检查并释放对话框: $dialogs")
    dialogs.forEach { dialog ->
        dialog?.let {
            // Nulls are skipped; a dialog is dismissed only while it is added.
            if (it.isAdded) {
                it.dismissAllowingStateLoss()
            }
        }
    }
}
