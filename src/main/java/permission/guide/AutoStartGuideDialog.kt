/*
 * Shows a dialog that guides the user to allow auto-start, using a static image when the isHuawei
 * or isOppo argument is set and otherwise a looping Lottie animation loaded from assets. The
 * arguments are read in onCreate, before initViews runs, so the chosen branch and isGenericGuide
 * stay fixed for the dialog's life. The caller supplies optional callbacks through setCallbacks.
 * Each button and the back key runs its matching callback, if one is set, and then dismisses. Only
 * in the generic case do onStart, onResume and onStop drive the animation.
 */
package permission.guide

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.dialog.ConfirmDialog
import app.ui.ids.ViewIds
import app.ui.base.BaseDialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepwifi.R

class AutoStartGuideDialog : BaseDialogFragment() {

  /**
   * Each callback may be null; a null one is skipped and the dialog still dismisses.
   */
  private var yesCallback: ConfirmDialog.OnConfirmListener? = null
  private var noCallback: ConfirmDialog.OnCancelListener? = null
  private var closeCallback: ConfirmDialog.BackPressCallback? = null
  private var isHuawei: Boolean = false
  private var isOppo: Boolean = false
  /**
   * Derived in onCreate, and true only when neither flag is set; the lifecycle methods check it so
   * they touch the animation only when initViews has made it visible.
   */
  private var isGenericGuide: Boolean = false

  fun setCallbacks(
      onYesCallback: ConfirmDialog.OnConfirmListener?,
      onNoCallback: ConfirmDialog.OnCancelListener?,
      onCloseCallback: ConfirmDialog.BackPressCallback?
  ) {
    yesCallback = onYesCallback
    noCallback = onNoCallback
    closeCallback = onCloseCallback
  }

  override fun getLayoutId(): Int {
    return R.layout.dialog_permission_user_check
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      // Bundle.getBoolean returns false for a missing key, so absent arguments, or no arguments at
      // all, give the generic guide.
      isHuawei = it.getBoolean("extra_is_hw")
      isOppo = it.getBoolean("extra_is_oppo")
    }
    isGenericGuide = !isHuawei && !isOppo
  }

  override fun initViews(view: View) {
    if (isHuawei) {
      this.view?.findViewById<ImageView?>(ViewIds.iv_guide)?.setImageResource(R.drawable.ic_hw_auto_start_guide_3)
    } else if (isOppo) {
      this.view?.findViewById<ImageView?>(ViewIds.iv_guide)?.setImageResource(R.drawable.ic_oppo_auto_start_guide_1)
    } else {
      // In the generic case the static image is hidden and the animation view is shown; the image
      // assets folder is set before the animation JSON that draws from it.
      this.view?.findViewById<ImageView?>(ViewIds.iv_guide)?.visibility = View.GONE
      this.view?.findViewById<LottieAnimationView?>(ViewIds.lottie_view)?.visibility = View.VISIBLE
      this.view?.findViewById<LottieAnimationView?>(ViewIds.lottie_view)?.setImageAssetsFolder("auto_start_permission_images")
      this.view?.findViewById<LottieAnimationView?>(ViewIds.lottie_view)?.setAnimation("auto_start_permission.json")
      this.view?.findViewById<LottieAnimationView?>(ViewIds.lottie_view)?.loop(true)
    }
  }

  override fun initListeners() {
    view?.findViewById<TextView?>(ViewIds.tv_yes)?.setOnClickListener {
      // No payload is passed to either listener; both receive null.
      yesCallback?.onConfirm(null)
      dismiss()
    }
    view?.findViewById<TextView?>(ViewIds.tv_no)?.setOnClickListener {
      noCallback?.onCancel(null)
      dismiss()
    }
    view?.findViewById<AppCompatImageView?>(ViewIds.iv_close)?.setOnClickListener {
      closeCallback?.call()
      dismiss()
    }
  }

  override fun onStart() {
    super.onStart()
    // Playback starts here, after initViews has loaded the animation, and only for the generic
    // guide.
    if (isGenericGuide) {
      view?.findViewById<LottieAnimationView?>(ViewIds.lottie_view)?.playAnimation()
    }
  }

  override fun onResume() {
    super.onResume()
    if (isGenericGuide) {
      view?.findViewById<LottieAnimationView?>(ViewIds.lottie_view)?.resumeAnimation()
    }
  }

  override fun onStop() {
    if (isGenericGuide) {
      view?.findViewById<LottieAnimationView?>(ViewIds.lottie_view)?.cancelAnimation()
      view?.findViewById<LottieAnimationView?>(ViewIds.lottie_view)?.pauseAnimation()
    }
    super.onStop()
  }

  override fun initData() {
  }

  override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
    // Only the first down event of a back press counts, so a held or repeated key does not run
    // closeCallback twice; returning true consumes the key, and every other key falls through with
    // false.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
      closeCallback?.call()
      dismiss()
      return true
    }
    return false
  }
}
