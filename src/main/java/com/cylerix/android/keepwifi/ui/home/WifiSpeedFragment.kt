/*
 * Runs a network speed test screen and animates its states. initData fills the header for Wi-Fi,
 * mobile data or no connection. The again button's click handler, set in setListeners, grows the
 * gauge and slides the button and result panel away before starting the TrafficController. The
 * TrafficView callbacks then update the speed text and gauge, store the speed per SSID, and, in
 * over, shrink the gauge, show results or an error, and slide the button and panel back.
 * startSpeedTest reruns setup once on the view kept by initViews, and onDestroy stops the
 * controller and releases the animators held in the fields.
 */
package com.cylerix.android.keepwifi.ui.home

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.common.base.AppContext
import app.util.EmptyUtils
import app.util.FileSizeUtils
import app.util.NetworkUtils
import app.util.PrefsStore
import app.util.ServiceUtils
import app.common.DensityUtils
import app.ui.base.LazyFragment
import app.util.animator.releaseAnimatorSet
import app.util.animator.releaseObjectAnimator
import app.util.animator.releaseValueAnimator
import wifi.dialog.RatingDialog
import app.traffic.monitor.TrafficController
import app.traffic.monitor.TrafficPresenter
import app.traffic.monitor.TrafficView
import app.util.view.setGone
import app.util.view.setInvisible
import app.util.view.setVisible
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.util.WifiAdmin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Implements TrafficView so that the TrafficPresenter built in initViews, which is given this
 * fragment, can report to it. Each animator field holds only the latest animation of its kind, and
 * that instance is what onDestroy releases.
 */
class WifiSpeedFragment : LazyFragment(), TrafficView {

    /**
     * Created in initData. Its ssid is the key showDownload writes under, so before initData runs
     * the key passed is null.
     */
    private var wifiAdmin: WifiAdmin? = null
    /**
     * Set in initViews. over reads lastDelay from it, the click path starts request and
     * monitoring, and onDestroy cancels and stops it.
     */
    private var speedPresenter: TrafficController? = null
    /**
     * heightAnimator and scaleSet belong to the grow animation on click, shrinkAnimator and
     * resetSet to the shrink in over, and rotateAnimator to the shake in showErrorText. Each run
     * replaces its field.
     */
    private var heightAnimator: ValueAnimator? = null
    private var scaleSet: AnimatorSet? = null
    private var shrinkAnimator: ValueAnimator? = null
    private var resetSet: AnimatorSet? = null
    private var rotateAnimator: ObjectAnimator? = null

    /**
     * Stores the speed in PrefsStore under the current SSID, so a later test on the same network
     * overwrites the earlier value.
     */
    override fun showDownload(speed: Long) {
        val instance = PrefsStore.getInstance()
        instance.putLong(wifiAdmin?.ssid, speed)
    }

    /**
     * Launches in lifecycleScope on the main dispatcher, so the view writes run on the main thread
     * and are cancelled with the fragment's lifecycle. Every lookup goes through view?, so nothing
     * happens once the view is gone. The number is formatted to two decimals and the unit gets a
     * "/s" suffix.
     */
    override fun updateSpeed(speed: Long) {
        lifecycleScope.launch(Dispatchers.Main) {
            val unit = FileSizeUtils.getSizeUnit(speed)
            view?.findViewById<TextView>(R.id.tv_speed)?.text = FileSizeUtils.formatSize(speed, "%.2f")
            view?.findViewById<TextView>(R.id.tv_speed_postfix)?.text = "$unit/s"
            view?.findViewById<WifiSpeedAniView>(R.id.aniView)?.setTargetSpeed(speed)
        }
    }

    /**
     * Does the same three view updates as updateSpeed: speed text, unit postfix and gauge target.
     */
    override fun onProgress(speed: Long) {
        lifecycleScope.launch(Dispatchers.Main) {
            val unit = FileSizeUtils.getSizeUnit(speed)
            view?.findViewById<TextView>(R.id.tv_speed)?.text = FileSizeUtils.formatSize(speed, "%.2f")
            view?.findViewById<TextView>(R.id.tv_speed_postfix)?.text = "$unit/s"
            view?.findViewById<WifiSpeedAniView>(R.id.aniView)?.setTargetSpeed(speed)
        }
    }

    override fun showSpeed(speed: Long) {
    }

    /**
     * The activity check is repeated inside the coroutine because the coroutine runs later on the
     * main queue, and the activity may be gone by then.
     */
    override fun over() {
        if (isActivityGone()) return
        lifecycleScope.launch(Dispatchers.Main) {
            if (isActivityGone()) return@launch
            view?.findViewById<WifiSpeedAniView>(R.id.aniView)?.apply {
                // A pivot at the top centre keeps the gauge's top edge fixed while it scales to
                // 0.8, so it pulls in from the sides and bottom.
                pivotX = width / 2f
                pivotY = 0f
                // A new set is made on each call, so only the last one is released in onDestroy.
                resetSet = AnimatorSet()
                val scaleXAnim = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 0.8f)
                val scaleYAnim = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 0.8f)
                resetSet?.duration = 200
                resetSet?.interpolator = DecelerateInterpolator()
                // Drives the height of v_aniview from 252.3dp down to 80% of that.
                // This matches the 0.8 scale below so the container shrinks with the gauge. For
                // example, if dpToPx gives 757, the end value is (757 * 0.8).toInt() = 605.
                shrinkAnimator = ValueAnimator.ofInt(DensityUtils.dpToPx(252.3f), (DensityUtils.dpToPx(252.3f) * 0.8f).toInt())
                shrinkAnimator?.let {
                    it.duration = 200
                    it.interpolator = DecelerateInterpolator()
                    it.addUpdateListener { animation ->
                        view?.findViewById<View>(R.id.v_aniview)?.let {
                            var layoutParams = it.layoutParams
                            var value = animation?.animatedValue
                            // animatedValue is typed as Any, so it is turned into an Int through
                            // its string form.
                            layoutParams.height = "$value".toInt()
                            // The params are assigned back because the setter requests a new
                            // layout; changing height on the same object alone would not re-lay
                            // out the view.
                            it.layoutParams = layoutParams
                        }
                    }
                }
                // The height animation and the scale set both run 200 ms with a decelerate curve
                // and start together, so the container and gauge shrink in step.
                shrinkAnimator?.start()
                resetSet?.play(scaleXAnim)?.with(scaleYAnim)
                resetSet?.start()
                //显示检测结果
                if (NetworkUtils.isNetworkAvailable(requireContext())) {
                    view?.findViewById<LinearLayout>(R.id.ll_not_net)?.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.ll_speed_bom)?.setVisible()
                    view?.findViewById<View>(R.id.line)?.setVisible()
                    // lastDelay from the presenter is shown as the delay in milliseconds.
                    view?.findViewById<TextView>(R.id.tv_delay)?.text = "${speedPresenter?.lastDelay} ms  "
                    // Copies the final values from tv_speed and its postfix into one string, for
                    // example "12.34" and "MB/s" give "12.34MB/s".
                    view?.findViewById<TextView>(R.id.tv_speed_bom)?.text =
                        "${view?.findViewById<TextView>(R.id.tv_speed)?.text}${view?.findViewById<TextView>(R.id.tv_speed_postfix)?.text}"
                    view?.findViewById<TextView>(R.id.tv_desc)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.c1))
                    view?.findViewById<TextView>(R.id.tv_desc)?.setText(R.string.WIFIsafety_Speeded)
                    logEvent("NetManager_TestCompleted_Show")
                } else {
                    view?.findViewById<LinearLayout>(R.id.ll_not_net)?.setVisible()
                    view?.findViewById<LinearLayout>(R.id.ll_speed_bom)?.setGone()
                    view?.findViewById<View>(R.id.line)?.setInvisible()
                    view?.findViewById<TextView>(R.id.tv_desc)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.net_error))
                    view?.findViewById<TextView>(R.id.tv_desc)?.setText(R.string.GameAcceleration_Exception)
                    // updateSpeed(0) resets the text through another main-thread coroutine, while
                    // setTargetSpeed(0) resets the gauge at once.
                    updateSpeed(0)
                    setTargetSpeed(0)
                    logEvent("NetManager_Neterror_Show")
                }
                // Waits 200 ms, the length of the shrink, before the button and result panel come
                // back in. The Runnable checks the activity, and the coroutine then also checks
                // that the view still exists.
                AppContext.postDelayed(Runnable {
                    if (isActivityGone()) return@Runnable

                    lifecycleScope.launch(Dispatchers.Main) {
                        if (isActivityGone() || view == null) return@launch


                        // Relabelling the button to WIFIsafety_OneMore is what setListeners tests
                        // to log the "again" click events.
                        view?.findViewById<TextView>(R.id.btn_again)?.setText(R.string.WIFIsafety_OneMore)
                        view?.findViewById<TextView>(R.id.btn_again)?.setBackgroundResource(R.drawable.bg_btn_speed)
                        view?.findViewById<TextView>(R.id.btn_again)?.visibility = View.VISIBLE
                        // Alpha starts at 0 so the button does not flash at full opacity before
                        // the fade-in begins.
                        view?.findViewById<TextView>(R.id.btn_again)?.alpha = 0f
                        // Slides the button up by its own height into place while fading it in.
                        // This mirrors the slide-down in setListeners.
                        val btnTranslation = PropertyValuesHolder.ofFloat("translationY", view?.findViewById<TextView>(R.id.btn_again)?.height?.toFloat()!!, 0f)
                        var aniAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                        var btnAniAlpha = ObjectAnimator.ofPropertyValuesHolder(view?.findViewById<TextView>(R.id.btn_again), btnTranslation, aniAlpha)
                        btnAniAlpha?.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            // Visibility is set again at the end so the button stays shown once
                            // the animation finishes.
                            override fun onAnimationEnd(animation: Animator) {
                                view?.findViewById<TextView>(R.id.btn_again)?.visibility = View.VISIBLE
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationStart(animation: Animator) {
                            }

                        })
                        btnAniAlpha?.interpolator = LinearInterpolator()
                        btnAniAlpha?.duration = 200
                        btnAniAlpha?.start()

                        view?.findViewById<RelativeLayout>(R.id.rl_bom)?.visibility = View.VISIBLE
                        view?.findViewById<RelativeLayout>(R.id.rl_bom)?.alpha = 0f
                        // The panel rises 85dp into place while fading in, mirroring the
                        // slide-down on click.
                        val detailTranslation = PropertyValuesHolder.ofFloat("translationY", DensityUtils.dpToPx(85f).toFloat(), 0f)
                        var aniAlphaDetail = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                        var detailsAnimation = ObjectAnimator.ofPropertyValuesHolder(view?.findViewById<RelativeLayout>(R.id.rl_bom), detailTranslation, aniAlphaDetail)
                        detailsAnimation?.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            // Once the panel is in, the mobile or Wi-Fi result event is chosen
                            // from the tv_ssid label. An empty label logs neither. The rating
                            // dialog then opens after every completed test unless "is_graded" is
                            // true.
                            override fun onAnimationEnd(animation: Animator) {
                                view?.findViewById<RelativeLayout>(R.id.rl_bom)?.setVisibility(View.VISIBLE)
                                if (view?.findViewById<TextView>(R.id.tv_ssid)?.text == getString(R.string.PowerSaving_Data)) {
                                    logEvent("Speed_Mobile_Connected_Test_Result_Click")
                                } else if (view?.findViewById<TextView>(R.id.tv_ssid)?.text?.isNotEmpty() == true) {
                                    logEvent("Speed_WiFi_Connected_Test_Result_Click")
                                }
                                val instance = PrefsStore.getInstance()
                                val isGraded = instance.getBoolean("is_graded", false)
                                if (!isGraded) {
                                    RatingDialog().show(childFragmentManager, "")
                                }
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationStart(animation: Animator) {
                            }

                        })
                        detailsAnimation?.interpolator = LinearInterpolator()
                        detailsAnimation?.duration = 200
                        detailsAnimation?.start()
                    }
                }, 200)
            }
        }

    }

    /**
     * Chooses the header state. Wi-Fi is checked first, so when both Wi-Fi and mobile data
     * qualify, Wi-Fi is shown. If Wi-Fi is enabled with an SSID but getConnectedWifiInfo returns
     * null, the header is left unchanged.
     */
    override fun initData() {
        val isMobileConnected = NetworkUtils.hasSimCard(requireContext()) && NetworkUtils.isMobileDataEnabled()
        var isWifiConnected = NetworkUtils.isWifiEnabled()
        wifiAdmin = WifiAdmin(requireContext())
        var ssid = wifiAdmin?.ssid
        if (isWifiConnected && !TextUtils.isEmpty(ssid)) {
            if (wifiAdmin?.getConnectedWifiInfo() != null) {
                logEvent("Speed_WiFi_Connected_Show")
                var connectedSsid: String = wifiAdmin?.ssid ?: ""
                // "<unknown ssid>" is the placeholder Android's WifiManager returns when the real
                // SSID is not available, so in that case the label is hidden.
                if (!EmptyUtils.isEmpty(connectedSsid) && "<unknown ssid>" != connectedSsid) {
                    view?.findViewById<TextView>(R.id.tv_ssid)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_ssid)?.text = connectedSsid
                } else {
                    view?.findViewById<TextView>(R.id.tv_ssid)?.visibility = View.GONE
                }
                view?.findViewById<LinearLayout>(R.id.no_net_view)!!.setGone()
                // The "- -" placeholder is set only in the Wi-Fi branch. The mobile branch leaves
                // tv_speed as it is.
                view?.findViewById<TextView>(R.id.tv_speed)?.text = "- -"
            }
        } else if (isMobileConnected) {
            logEvent("Speed_Mobile_Connected_Show")
            view?.findViewById<TextView>(R.id.tv_ssid)?.visibility = View.VISIBLE
            // The label is set to the PowerSaving_Data string. Later checks compare tv_ssid
            // against this same string to tell mobile from Wi-Fi.
            view?.findViewById<TextView>(R.id.tv_ssid)?.setText(R.string.PowerSaving_Data)
            view?.findViewById<LinearLayout>(R.id.no_net_view)!!.setGone()
        } else {
            logEvent("Speed_No_Connected_Show")
            view?.findViewById<TextView>(R.id.tv_ssid)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.no_net_view)!!.setVisible()
        }
    }

    /**
     * This field is private and only ever set to true, so startSpeedTest does its work at most
     * once per fragment instance.
     */
    private var testStarted = false

    /**
     * Holds the view passed to initViews so that startSpeedTest can run setup on it again later.
     */
    private var createdView: View? = null

    fun startSpeedTest() {
        if (testStarted) return

        // The flag is set before the isCreated check, so a call made before creation still counts
        // as the single run, and later calls return early.
        testStarted = true

        // Re-runs view setup on createdView, but only when the fragment is created and createdView is
        // non-null.
        if (isCreated()) {
            createdView?.let {
                initViews(it, null)
                initData()
                setListeners()
            }
        }
    }

    /**
     * Only btn_again gets a listener. Its handler both starts a first test and repeats one.
     */
    override fun setListeners() {
        view?.findViewById<TextView>(R.id.btn_again)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isRapidCall drops a tap that follows another too closely, so the animations do
                // not stack.
                if (ServiceUtils.isRapidCall()) return
                if (view?.findViewById<TextView>(R.id.tv_ssid)?.text == getString(R.string.PowerSaving_Data)) {
                    logEvent("Speed_Mobile_Connected_Test_Click")
                    if (view?.findViewById<TextView>(R.id.btn_again)?.text == getString(R.string.WIFIsafety_OneMore)) logEvent("Speed_Mobile_Connected_Test_Result_Again_Click")
                } else if (view?.findViewById<TextView>(R.id.tv_ssid)?.text?.isNotEmpty() == true) {
                    logEvent("Speed_WiFi_Connected_Test_Click")
                    if (view?.findViewById<TextView>(R.id.btn_again)?.text == getString(R.string.WIFIsafety_OneMore)) logEvent("Speed_WiFi_Connected_Test_Result_Again_Click")
                }
                // With no network the shake error is shown, and neither the animations nor the
                // controller start.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showErrorText()
                    return
                }
                view?.findViewById<WifiSpeedAniView>(R.id.aniView)?.apply {
                    // Resets the gauge to zero and scales it back from 0.8 to 1, undoing the
                    // shrink done in over.
                    setTargetSpeed(0)
                    pivotX = width / 2f
                    pivotY = 0f
                    scaleSet = AnimatorSet()
                    val scaleXAnim = ObjectAnimator.ofFloat(this, View.SCALE_X, 0.8f, 1f)
                    val scaleYAnim = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.8f, 1f)
                    scaleSet?.duration = 200
                    scaleSet?.interpolator = DecelerateInterpolator()

                    // Grows the container by 1.25, the inverse of the 0.8 shrink. Truncation can
                    // leave it a pixel short, for example 605 * 1.25 = 756.25, which becomes 756
                    // and not the original 757.
                    heightAnimator = ValueAnimator.ofInt(
                        view?.findViewById<View>(R.id.v_aniview)?.height!!,
                        (view?.findViewById<View>(R.id.v_aniview)?.height!! * 1.25f).toInt()
                    )
                    heightAnimator?.duration = 200
                    heightAnimator?.interpolator = DecelerateInterpolator()
                    heightAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator?) {
                            view?.findViewById<View>(R.id.v_aniview)?.let {
                                var layoutParams = it.layoutParams
                                var value = animation?.animatedValue
                                layoutParams.height = "$value".toInt()
                                it.layoutParams = layoutParams
                            }
                        }
                    })
                    heightAnimator?.start()
                    scaleSet?.play(scaleXAnim)?.with(scaleYAnim)
                    scaleSet?.start()
                    view?.findViewById<TextView>(R.id.tv_desc)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.c1))
                    // The description switches to the in-progress text at once, before the button
                    // and panel animate away.
                    view?.findViewById<TextView>(R.id.tv_desc)?.setText(R.string.WIFIsafety_DownloadSpeeding)
                    // Waits 200 ms so the grow animation finishes before the button and panel
                    // slide out.
                    AppContext.postDelayed(Runnable {
                        if (isActivityGone()) return@Runnable
                        // MainScope is not tied to the fragment lifecycle, so the isActivityGone()
                        // and view checks inside the coroutine are what stop work after teardown.
                        MainScope().launch {
                            if (isActivityGone() || view == null) return@launch
                            view?.findViewById<TextView>(R.id.btn_again)?.visibility = View.VISIBLE
                            view?.findViewById<TextView>(R.id.btn_again)?.alpha = 1f
                            // The button slides down by its own height while fading out, the
                            // reverse of its entry in over.
                            val btnTranslation = PropertyValuesHolder.ofFloat("translationY", 0f, view?.findViewById<TextView>(R.id.btn_again)?.height?.toFloat()!!)
                            var aniAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                            var btnAniAlpha = ObjectAnimator.ofPropertyValuesHolder(view?.findViewById<TextView>(R.id.btn_again), btnTranslation, aniAlpha)
                            btnAniAlpha?.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator) {
                                }

                                // Request and monitoring start only after the button has left. The
                                // button then becomes INVISIBLE, keeping its layout space, and the
                                // live speed row appears.
                                override fun onAnimationEnd(animation: Animator) {
                                    speedPresenter?.requestFlow()
                                    speedPresenter?.startMonitoring()
                                    view?.findViewById<TextView>(R.id.btn_again)?.setInvisible()
                                    view?.findViewById<LinearLayout>(R.id.ll_speed)?.setVisible()
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                }

                                override fun onAnimationStart(animation: Animator) {
                                }

                            })
                            btnAniAlpha?.interpolator = LinearInterpolator()
                            btnAniAlpha?.duration = 200
                            btnAniAlpha?.start()

                            view?.findViewById<RelativeLayout>(R.id.rl_bom)?.visibility = View.VISIBLE
                            view?.findViewById<RelativeLayout>(R.id.rl_bom)?.alpha = 1f
                            // The panel slides down 85dp and fades, then becomes INVISIBLE when
                            // the animation ends, so it keeps its space for the return in over.
                            val detailTranslation = PropertyValuesHolder.ofFloat("translationY", 0f, DensityUtils.dpToPx(85f).toFloat())
                            var aniAlphaDetail = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                            var detailsAnimation = ObjectAnimator.ofPropertyValuesHolder(view?.findViewById<RelativeLayout>(R.id.rl_bom), detailTranslation, aniAlphaDetail)
                            detailsAnimation?.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator) {
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    view?.findViewById<RelativeLayout>(R.id.rl_bom)?.visibility = View.INVISIBLE
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                }

                                override fun onAnimationStart(animation: Animator) {
                                }

                            })
                            detailsAnimation?.interpolator = LinearInterpolator()
                            detailsAnimation?.duration = 200
                            detailsAnimation?.start()

                        }
                    }, 200)
                }

            }
        })
    }


    /**
     * Turns the description red with the error text and shakes it. Keyframes 0, 10, 0, -10, 0
     * degrees play over 100 ms, and repeatCount 3 gives four plays, 400 ms in total, around a
     * pivot at the horizontal centre and 20% of the height.
     */
    fun showErrorText() {
        view?.findViewById<TextView>(R.id.tv_desc)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.net_error))
        view?.findViewById<TextView>(R.id.tv_desc)?.setText(R.string.GameAcceleration_Exception)
        view?.findViewById<TextView>(R.id.tv_desc)?.run {
            pivotX = width / 2f
            pivotY = height * 0.2f
            rotateAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 10f, 0f, -10f, 0f)
            rotateAnimator?.interpolator = LinearInterpolator()
            rotateAnimator?.repeatCount = 3
            rotateAnimator?.duration = 100
            rotateAnimator?.start()
        }
    }

    /**
     * Supplies the layout resource that the base class inflates.
     */
    override fun getLayoutId(): Int = R.layout.activity_wifi_speed

    /**
     * Each call builds a new presenter, so after startSpeedTest reruns this, speedPresenter points
     * to the newer one. The title bar is hidden and the status bar view removed.
     */
    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        speedPresenter = TrafficPresenter(requireContext(), this)
        createdView = view
        titleBarView?.setGone()
        removeStatusBarView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup runs when the activity is gone or the fragment is removed from it; the view is
        // already destroyed, so the gauge is found in the kept rootView. Any exception from
        // releasing is printed and otherwise ignored.
        if (isActivityGone() || isRemoving) {
            try {
                speedPresenter?.cancelRequest()
                speedPresenter?.stopMonitoring()
                rootView?.findViewById<WifiSpeedAniView>(R.id.aniView)?.releaseResources()
                // Fields for animations that never ran are still null, and the ?. calls skip them.
                heightAnimator?.releaseValueAnimator()
                shrinkAnimator?.releaseValueAnimator()
                scaleSet?.releaseAnimatorSet()
                resetSet?.releaseAnimatorSet()
                rotateAnimator?.releaseObjectAnimator()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
    }

}
