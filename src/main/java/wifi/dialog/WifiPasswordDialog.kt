/*
 * Dialog that asks for a Wi-Fi network's password and returns it through PasswordListener. The
 * caller sets the network with setWifiName and sets listener before the views are built. initViews
 * then shows the name and disables submit, and the text watcher enables submit once enough
 * characters are typed. Submit sends the trimmed text, and a tap on the root area only closes the
 * dialog.
 */
package wifi.dialog

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.base.BaseDialogFragment
import app.util.ServiceUtils
import com.cylerix.android.keepwifi.R
import app.ui.ids.ViewIds

class WifiPasswordDialog : BaseDialogFragment(), View.OnClickListener, TextWatcher {
    var listener: PasswordListener? = null
    private var wifiName = ""

    override fun getLayoutId(): Int {
        return R.layout.dialog_wifi_pwd
    }

    /**
     * Reads wifiName when the views are set up, so a later setWifiName call does not update the
     * title.
     */
    override fun initViews(view: View?) {
        this.view?.findViewById<TextView>(ViewIds.tv_wifi_name)?.text = wifiName
        this.view?.findViewById<Button>(ViewIds.btn_submit)?.isEnabled = false
    }

    override fun initData() {
    }

    override fun initListeners() {
        view?.findViewById<RelativeLayout>(ViewIds.rl_wifi_dialog)?.setOnClickListener(this)
        view?.findViewById<Button>(ViewIds.btn_submit)?.setOnClickListener(this)
        view?.findViewById<EditText>(ViewIds.edt_pwd)?.addTextChangedListener(this)
    }

    override fun onClick(v: View?) {
        if (ServiceUtils.isRapidCall()) return
        when (v?.id) {
            // Closes without calling the listener.
            R.id.rl_wifi_dialog -> dismiss()
            R.id.btn_submit -> {
                // The text is trimmed only here, so leading or trailing spaces count toward the
                // length that enabled submit.
                val text = view?.findViewById<EditText>(ViewIds.edt_pwd)?.text.toString().trim()
                // The listener runs before dismiss(), while the view still exists.
                listener?.onPasswordSubmit(wifiName, text)
                dismiss()
            }
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun afterTextChanged(s: Editable?) {
        // Requires 8 or more characters: "abcdefg" (7) keeps submit disabled, "abcdefgh" (8)
        // enables it, and null counts as 0.
        view?.findViewById<Button>(ViewIds.btn_submit)?.isEnabled = (s?.length ?: 0) > 7
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface PasswordListener {
        fun onPasswordSubmit(wifiName: String, pwd: String)
    }

    fun setWifiName(name: String) {
        wifiName = name
    }
}
