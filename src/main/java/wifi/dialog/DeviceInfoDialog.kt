/*
 * Dialog that shows one device's name, IP and MAC and lets the user rename it. A caller passes the
 * device and a NicknameListener to bind. initData then fills the fields from that device. The edit
 * icon unlocks the nickname field and opens the keyboard after a delay. Confirm passes the field's
 * text to the listener.
 */
package wifi.dialog

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.base.BaseDialogFragment
import app.util.KeyboardUtils
import app.util.ServiceUtils
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.ui.network.wifi.WifiShareInfoActivity.DeviceItem
import app.ui.ids.ViewIds

class DeviceInfoDialog : BaseDialogFragment() {

    /**
     * Receives the nickname on confirm; it stays null until bind is called, and then confirm only
     * closes the dialog.
     */
    private var listener: NicknameListener? = null
    /**
     * Read by initData; until bind replaces it, this default DeviceItem is what the fields show.
     */
    private var deviceInfo = DeviceItem()
    /**
     * Main-looper handler, so the delayed keyboard call runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return R.layout.dialog_wifi_device_info
    }

    override fun initViews(view: View) {
    }

    override fun initData() {
        // An empty nickName falls back to deviceName, so the field is never blank just because no
        // nickname was saved.
        view?.findViewById<EditText>(ViewIds.etDeviceNickname)?.setText(
            if (TextUtils.isEmpty(deviceInfo.nickName)) {
                deviceInfo.deviceName
            } else {
                deviceInfo.nickName
            }
        )
        view?.findViewById<TextView>(ViewIds.tvBrand)?.text = deviceInfo.deviceName
        view?.findViewById<TextView>(ViewIds.tvIp)?.text = deviceInfo.ip
        view?.findViewById<TextView>(ViewIds.tvMac)?.text = deviceInfo.mac
    }


    override fun initListeners() {
        view?.findViewById<ImageView>(ViewIds.ivEdit)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps that ServiceUtils.isRapidCall() flags are ignored.
                if (ServiceUtils.isRapidCall()) return
                log("WiFiSafety_Result_Device_Detail_Edit_Click")
                view?.findViewById<EditText>(ViewIds.etDeviceNickname)?.isEnabled = true
                view?.findViewById<EditText>(ViewIds.etDeviceNickname)?.background = context?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.bg_et_selector_wifiinfo
                    )
                }
                // Places the cursor after the last character, so typing appends to the current
                // name.
                view?.findViewById<EditText>(ViewIds.etDeviceNickname)?.setSelection(view?.findViewById<EditText>(ViewIds.etDeviceNickname)!!.text.length)

                // Show the keyboard once the field has become editable
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        // The post can fire up to 500 ms after the tap, when the fragment may
                        // already be detached, so it returns without touching the keyboard.
                        if (isDetached) return
                        val activity = this@DeviceInfoDialog.activity
                        if (activity != null) {
                            KeyboardUtils.showSoftInput(activity, view?.findViewById<EditText>(ViewIds.etDeviceNickname)!!)
                        }
                    }
                }, 500)
            }
        })
        view?.findViewById<TextView>(ViewIds.tvConfirm)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ServiceUtils.isRapidCall()) return
                // dismiss() runs before the field text is read and handed to the listener.
                dismiss()
                // An absent field or text yields an empty string rather than null.
                listener?.onNicknameSubmit(view?.findViewById<EditText>(ViewIds.etDeviceNickname)?.text?.toString() ?: "")
            }

        })
        // A tap on the root calls dismiss() without submitting the nickname.
        view?.findViewById<RelativeLayout>(ViewIds.vgRoot)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ServiceUtils.isRapidCall()) return

                dismiss()
            }
        })
    }

    /**
     * Only stores the values; the views show them only when initData next runs.
     */
    fun bind(item: DeviceItem, listener: NicknameListener) {
        deviceInfo = item
        this.listener = listener
    }

    /**
     * Returning false leaves every key event, including back, to default dialog handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
