/*
 * Bottom sheet dialog that remembers the view passed to either View overload of setContentView.
 * Each time the dialog starts, it styles that view's parent with a rounded drawable or a
 * translucent colour, chosen by roundedBackground, and forces the sheet fully expanded.
 */
package app.ui.bottomdialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.ui.base.ColorRes
import app.ui.base.DrawableRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class CommonBottomSheetDialog(
    context: Context,
    private val roundedBackground: Boolean,
) : BottomSheetDialog(context) {
    private fun applyBottomSheetStyle() {
        // Nothing is styled until one of the View overloads of setContentView below has stored the
        // content view.
        if (contentView == null) return
        // BottomSheetBehavior.from throws IllegalArgumentException unless this parent's layout
        // params hold a BottomSheetBehavior.
        val view = contentView!!.parent as View
        if (roundedBackground) {
            view.setBackgroundResource(DrawableRes.bg_common_bottom_sheet_dialog)
        } else {
            view.setBackgroundColor(context.resources.getColor(ColorRes.translucent50))
        }
        BottomSheetBehavior.from(view).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onStart() {
        super.onStart()
        applyBottomSheetStyle()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        contentView = view
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        contentView = view
    }

    private var contentView: View? = null
}
