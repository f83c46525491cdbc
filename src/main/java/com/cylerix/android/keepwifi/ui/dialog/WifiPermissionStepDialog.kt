/*
 * Shows a permission-setup dialog whose panel text highlights the current step number and whose
 * two checkboxes mirror the location and service permissions. Every update method posts its work
 * to the panel view. That work runs later on the UI thread, and it is dropped when the view is
 * gone or the host activity is finishing. Taps on the panel or the continue button go to the
 * host-supplied continueClick callback, while the close icon dismisses the dialog.
 */
package com.cylerix.android.keepwifi.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import app.common.base.AppContext
import app.util.ServiceUtils
import app.ui.ids.ViewIds
import app.ui.base.BaseDialogFragment

import com.cylerix.android.keepwifi.R

class WifiPermissionStepDialog : BaseDialogFragment() {
    /**
     * Written only inside the posted block of showStepTip, so reading it right after a call still
     * returns the previous step until that block has run; it starts at 0 and becomes 2 once the
     * post from initViews runs.
     */
    var step: Int = 0
        private set

    override fun initViews(view: View) {
        showStepTip(2)
    }

    /**
     * Only "PERMISSION_LOCATION" and "PERMISSION_SERVICE" tick a box; any other string is ignored,
     * and before the view exists or after it is destroyed the call does nothing.
     */
    fun checkPermission(permission: String) {
        view?.findViewById<LinearLayout>(ViewIds.vgPannel)?.post {
            if (activity == null || activity?.isFinishing == true) {
                return@post
            }
            when (permission) {
                "PERMISSION_LOCATION" -> {
                    view?.findViewById<AppCompatCheckBox>(ViewIds.cbLocation)?.isChecked =
                        true
                }
                "PERMISSION_SERVICE" -> {
                    view?.findViewById<AppCompatCheckBox>(ViewIds.cbService)?.isChecked =
                        true
                }
            }
        }
    }

    /**
     * Clears the matching box, accepting the same two strings and doing nothing in the same cases
     * as checkPermission.
     */
    fun uncheckPermission(permission: String) {
        view?.findViewById<LinearLayout>(ViewIds.vgPannel)?.post {
            if (activity == null || activity?.isFinishing == true) {
                return@post
            }
            when (permission) {
                "PERMISSION_LOCATION" -> {
                    view?.findViewById<AppCompatCheckBox>(ViewIds.cbLocation)?.isChecked =
                        false
                }
                "PERMISSION_SERVICE" -> {
                    view?.findViewById<AppCompatCheckBox>(ViewIds.cbService)?.isChecked =
                        false
                }
            }
        }
    }

    fun showStepTip(step: Int) {

        view?.findViewById<LinearLayout>(ViewIds.vgPannel)?.post {
            context?.let { context ->
                val safeActivity: Activity = activity ?: return@post
                if (safeActivity.isFinishing) {
                    return@post
                }
                this.step = step
                var stepTip = getString(R.string.WiFiSafety_permission2)
                // Styling is applied only when the resource contains "%s"; otherwise the label
                // keeps its layout text, though step is still updated.
                val stepIndex = stepTip.indexOf("%s")
                if (stepIndex >= 0) {
                    // The step number replaces "%s" and is highlighted in colour and size
                    stepTip = stepTip.replace("%s", step.toString())
                    val span = SpannableString(stepTip)
                    val safeContext = if (context == null) AppContext.getInstance().application else context
                    val highlightColor = ContextCompat.getColor(safeContext, R.color.t3)
                    // The spans cover one character starting at the first "%s" position, which
                    // fits a single-digit step: for step 2 the "2" gets colour t3 and size sp16.
                    span.setSpan(ForegroundColorSpan(highlightColor), stepIndex, stepIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val textSize16 = context.resources.getDimensionPixelSize(R.dimen.sp16)
                    span.setSpan(AbsoluteSizeSpan(textSize16), stepIndex, stepIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    view?.findViewById<TextView>(ViewIds.tvStepTip)?.text = span
                }
            }
        }
    }

    /**
     * Set by the host; the default does nothing, so without it the panel and continue button are
     * inert.
     */
    var continueClick: () -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.dialog_wifi_permission_step
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initListeners() {
        view?.findViewById<LinearLayout>(ViewIds.vgPannel)?.setOnClickListener {
            // When ServiceUtils.isRapidCall() returns true the tap is discarded, and all three
            // listeners apply this check.
            if (ServiceUtils.isRapidCall()) {
                return@setOnClickListener
            }
            continueClick()
        }
        view?.findViewById<AppCompatImageView>(ViewIds.ivClose)?.setOnClickListener {
            if (ServiceUtils.isRapidCall()) {
                return@setOnClickListener
            }
            dismiss()
        }
        view?.findViewById<Button>(ViewIds.btnContinue)?.setOnClickListener {
            if (ServiceUtils.isRapidCall()) {
                return@setOnClickListener
            }
            continueClick()
        }
    }

    override fun initData() {
    }

    /**
     * Returning false leaves every key event, including back, to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    companion object
}
