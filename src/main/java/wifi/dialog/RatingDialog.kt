/*
 * Bottom sheet that asks for a star rating and routes the user by score. Showing it records an
 * event. A full score opens the app market, and any lower score shows a thanks toast. Either way
 * it stores is_graded and closes. The close icon only dismisses, with no event and no flag.
 */
package wifi.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import app.log.EventUploader
import app.ui.bottomdialog.BaseBottomSheetFragment
import app.util.MarketUtils
import app.util.PrefsStore
import app.util.ServiceUtils
import app.util.ToastUtils
import com.cylerix.android.keepwifi.R
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import app.ui.ids.ViewIds

class RatingDialog : BaseBottomSheetFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with the container passed by the fragment machinery.
        return inflater.inflate(R.layout.dialog_rating, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventUploader.recordEvent("Review_Dialog_Show")
        view.findViewById<SimpleRatingBar>(ViewIds.ratingbar)?.setOnRatingBarChangeListener(object : SimpleRatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: SimpleRatingBar, rating: Float, fromUser: Boolean) {
                // A change flagged by isRapidCall() returns before any event or flag is written,
                // and the sheet stays open.
                if (ServiceUtils.isRapidCall()) return
                // Any score below 5 counts as low, including 4.5; only exactly 5 reaches the
                // market branch.
                if (rating < 5) {
                    EventUploader.recordEvent("Review_Dialog_No_Five_Click")
                    ToastUtils.showToast(R.string.tks_feedback)
                } else {
                    EventUploader.recordEvent("Review_Dialog_Five_Click")
                    MarketUtils.goToMarket(context)
                }
                // Set for every handled rating, low or full, before dismissAllowingStateLoss() runs.
                PrefsStore.getInstance().putBoolean("is_graded", true)
                dismissAllowingStateLoss()
            }

        })
        view.findViewById<AppCompatImageView>(ViewIds.iv_close)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Leaves is_graded unset, so closing without rating does not mark the user as
                // graded.
                dismissAllowingStateLoss()
            }

        })
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Exceptions from showing, such as a state-loss error after onSaveInstanceState, are
        // discarded and the sheet simply does not appear.
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
