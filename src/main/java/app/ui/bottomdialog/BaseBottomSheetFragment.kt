/*
 * Base bottom sheet fragment whose dialog is a CommonBottomSheetDialog shown in the common bottom
 * sheet style. By default the sheet gets a rounded background. Once started, its window also has
 * no dim and cannot take focus. Subclasses override shouldClearWindowDim and hasRoundedBackground
 * to change either choice, and hasRoundedBackground is read once, when onCreateDialog builds the
 * dialog.
 */
package app.ui.bottomdialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.pelrivik.android.base.utils.L
import app.ui.base.StyleRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Any exception from the platform dismiss is logged and dropped instead of reaching the
     * caller.
     */
    override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (t: Exception) {
            L.log(
                "BottomSheetDialog",
                "BottomSheetDialogFragment dismissAllowingStateLoss err:" + t
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, StyleRes.CommonBottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return CommonBottomSheetDialog(requireContext(), hasRoundedBackground())
    }

    override fun onStart() {
        super.onStart()
        if (shouldClearWindowDim()) {
            dialog?.window!!.let { window ->
                val layoutParams: WindowManager.LayoutParams = window.attributes
                layoutParams.run {
                    dimAmount = 0f
                    window.attributes = this
                    // The flag is assigned rather than or-ed in, so it replaces every other window
                    // flag held in this params object.
                    flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                }
            }
        }
    }
    open fun shouldClearWindowDim(): Boolean = true
    open fun hasRoundedBackground(): Boolean = true
    open fun clearViewCache() {
        viewCache?.clear()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View?>? = null
}
