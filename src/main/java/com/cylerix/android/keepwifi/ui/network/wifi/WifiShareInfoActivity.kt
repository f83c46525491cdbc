/*
 * Shows the devices found on the current Wi-Fi network as a list, with the phone itself and the
 * gateway pinned on top, and can first play a scan animation. refreshDevices rebuilds deviceList
 * from NetworkRepairUtils.getDevices, loadNicknames then applies names saved as JSON in PrefsStore
 * under "WIFI_SHARE_INFO", and DeviceAdapter draws the rows. Tapping a row opens DeviceInfoDialog,
 * and a submitted nickname goes back through saveDevices. A Timer refreshes every five seconds,
 * but ticks do nothing while the paused flag is set by onPause and cleared by onResume, or while
 * the dialog is added.
 */
package com.cylerix.android.keepwifi.ui.network.wifi

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.animator.releaseTimer
import app.util.ServiceUtils
import app.util.GsonUtils
import app.util.ClickSafeBase
import app.util.PrefsStore
import app.util.appScope
import app.download.MacVendorLookup
import wifi.dialog.DeviceInfoDialog
import wifi.dialog.NicknameListener
import com.cylerix.android.keepwifi.R
import com.cylerix.android.keepwifi.ui.MainActivity
import com.cylerix.android.keepwifi.ui.view.recylerview.CommonLinearManager
import com.cylerix.android.keepwifi.util.NetworkRepairUtils
import com.cylerix.android.keepwifi.util.WifiAdmin
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelrivik.android.base.utils.L
import com.android.pelrivik.baseui.BaseActivity
import kotlinx.android.synthetic.main.activity_wifi_shareinfo.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.util.Timer
import java.util.TimerTask

/**
 * WIFI共享信息
 */
class WifiShareInfoActivity : BaseActivity() {
    /**
     * Created in initListeners and released in onStop only when the activity is finishing or
     * destroyed.
     */
    private var timer: Timer? = null
    /**
     * Kept so that timer ticks can skip refreshing while it is shown, and so that a new tap
     * dismisses the previous dialog first.
     */
    private var deviceDialog: DeviceInfoDialog? = null
    /**
     * Shared with deviceAdapter by reference, so every refresh clears and refills this same list
     * and then notifies the adapter.
     */
    private val deviceList = ArrayList<MultiItemEntity>()
    private var deviceAdapter: DeviceAdapter? = null
    /**
     * Filled from assets/mac.json; a repeated mac_prefix overwrites the earlier brand.
     */
    private val macVendorMap = HashMap<String, String>()
    private val macVendorLookup = MacVendorLookup()
    private var paused: Boolean = false
    private var unknownDeviceName = ""
    override fun initListeners() {
        // When the extra is absent or false, the scan animation is hidden and the list shows
        // whatever getDevices returns right away.
        if (intent.getBooleanExtra("key_is_scan_devices_count", false)) {
            startDeviceScan()
        } else {
            scanView.visibility = View.GONE
        }

        deviceAdapter = DeviceAdapter(deviceList)
        rvWifiShareInfo?.adapter = deviceAdapter
        rvWifiShareInfo?.layoutManager = CommonLinearManager(this@WifiShareInfoActivity)
        rvWifiShareInfo?.itemAnimator = ClickSafeBase()

        loadMacVendors()
        refreshDevices()


        // 定时刷新设备信息
        try {
            timer?.cancel()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            timer = Timer()
            // The first tick runs after 5000 ms, and later ticks follow every 5000 ms on the
            // timer's own background thread.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    if (isFinishingOrDestroyed()) {
                        return
                    }
                    if (paused) {
                        return
                    }
                    // Both checks run again on the UI thread, because the activity can pause or
                    // finish between posting this Runnable and running it.
                    runOnUiThread(Runnable {
                        // wifi信息对话框显示时不刷新界面
                        if (isFinishingOrDestroyed()) {
                            return@Runnable
                        }
                        if (paused) {
                            return@Runnable
                        }
                        if (deviceDialog?.isAdded == true) {
                            // 对话框还在显示，不刷新View
                            L.debug(tag, "对话框还在显示，不刷新View")
                        } else {
                            refreshDevices()
                        }
                    })
                }
            }, 5000, 5000)
        } catch (e: Throwable) {
        }
        // Launched without being awaited, so no refreshDevices call waits for this import.
        appScope.launch {
            macVendorLookup.importMacList()
        }
    }

    override fun loadData() {
        btnSpeedTest?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Drops taps that come too close together, so the speed test screen is not opened
                // twice.
                if (ServiceUtils.isRapidCall()) {
                    return
                }
                trackEvent("Device_SpeedTest_Click")
                val intent = Intent(this@WifiShareInfoActivity, MainActivity::class.java)
                intent.putExtra("intent_param_mode", 45)
                startActivity(intent)
                finish()
            }

        })
    }

    /**
     * Called after refreshDevices has rebuilt the list. Each DeviceItem, including the two fixed
     * rows, gets the saved nickname for its mac, or an empty string when none is saved, so entries
     * without a saved name are cleared.
     */
    private fun loadNicknames() {
        val stringInfo = PrefsStore.getInstance().getString("WIFI_SHARE_INFO", "")
        var deviceItemListInfo: List<DeviceItem>? = null
        // If parsing fails, the map stays empty and every nickname is reset to an empty string.
        try {
            deviceItemListInfo = GsonUtils.fromJsonList(DeviceItem::class.java, stringInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val deviceListInfoMap = HashMap<String, String>()
        deviceItemListInfo?.forEach {
            // When the saved list holds the same mac twice, the later entry wins.
            deviceListInfoMap[it.mac] = it.nickName
        }
        deviceList.forEach {
            if (it is DeviceItem) {
                it.nickName = deviceListInfoMap[it.mac] ?: ""
            }
        }
    }

    private fun loadMacVendors() {
        val text = assets.open("mac.json").readBytes().toString(Charsets.UTF_8)
        val array = JSONArray(text)
        val length = array.length()
        for (i in 0 until length) {
            val json = array.getJSONObject(i)
            macVendorMap[json.getString("mac_prefix")] = json.getString("brand")
        }
    }

    /**
     * 刷新所有设备
     */
    private fun refreshDevices() {
        // The fixed rows are added again on every refresh, so the list always starts with the own
        // device, the AP and a spacer.
        deviceList.clear()
        addFixedItems(deviceList)

        val devices = NetworkRepairUtils.getDevices()
        // This counts the raw result before the gateway and own address are filtered out. For
        // example, 6 devices that include the gateway give a label of 6 but only 5 device rows.
        val deviceCount = devices.size
        val gateway = WifiAdmin(this).getGatewayAddress()
        val ip = WifiAdmin.getIpAddress(this)
        for (device in devices) {
            // Skipped because the gateway and this phone already appear as the fixed AP and "me"
            // rows.
            if (device.ip == gateway || device.ip == ip) continue
            deviceList.add(DeviceItem(device.ip, device.mac, macVendorLookup.getCompanyName(device.mac)))
        }
        updateDeviceCount(deviceCount)
        loadNicknames()
        deviceAdapter?.notifyDataSetChanged()
    }

    /**
     * 设备数量扫描
     */
    private fun startDeviceScan() {
        scanView.startScan()
        scanView.visibility = View.VISIBLE
        // The inner coroutine drives the counter, 101 ticks of 35 ms each, or about 3.5 s.
        // Meanwhile, the outer coroutine runs the real scan. Both paths then call endScanDevices.
        MainScope().launch(Dispatchers.IO) {
            MainScope().launch(Dispatchers.IO) {
                val rounds = 100
                for (i in 0..rounds) {
                    delay(35)
                    withContext(Dispatchers.Main) {
                        scanView.setScanning("$i")
                    }
                }
                endScanDevices()
            }
            NetworkRepairUtils.scanLinkWifiDevices()
            endScanDevices()
        }
    }


    /**
     * Whichever path reaches this first hides scanView and refreshes the list. The later call
     * finds the view GONE and returns without refreshing again.
     */
    suspend fun endScanDevices() {
        delay(500)
        withContext(Dispatchers.Main) {
            if (scanView.visibility == View.GONE) {
                return@withContext
            }
            scanView.visibility = View.GONE
            refreshDevices()
        }
    }

    /**
     * Persists every DeviceItem now in the list, including the fixed rows keyed by "111" and
     * "222". A current entry wins over a saved one with the same mac.
     */
    private fun saveDevices() {
        val list = ArrayList<DeviceItem>()
        deviceList.forEach {
            if (it is DeviceItem) {
                list.add(it)
            }
        }
        // Saved entries of devices missing from this scan are kept, so their nicknames stay.
        GsonUtils.fromJsonList(DeviceItem::class.java, PrefsStore.getInstance().getString("WIFI_SHARE_INFO", ""))
            ?.forEach { saved -> if (list.none { it.mac == saved.mac }) list.add(saved) }
        PrefsStore.getInstance().putString("WIFI_SHARE_INFO", GsonUtils.toJson(list))
    }


    /**
     * Colours the first place where the count's digits appear in the formatted text with
     * R.color.c5.
     */
    private fun updateDeviceCount(deviceCount: Int) {
        val countStr = deviceCount.toString()
        val placeHolderStr = getString(R.string.text_device_num, countStr)
        val spannableStr = SpannableString(placeHolderStr)
        if (!TextUtils.isEmpty(countStr)) {
            val start = placeHolderStr.indexOf(countStr)
            val end = start + countStr.length
            spannableStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.c5)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvDescription?.text = spannableStr
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onStop() {
        super.onStop()
        // The timer is released here only when isFinishingOrDestroyed() is true. Otherwise it keeps ticking and
        // the paused flag turns each tick into a no-op.
        if (isFinishingOrDestroyed()) {
            // releaseTimer comes from app.util.animator; after it runs, no further refreshes are
            // scheduled.
            timer?.releaseTimer()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        trackEvent("Device_Show")
        setDefaultBackground()
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBarView?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBarView?.setSubPageTitle(R.string.text_device_information)
        // Cached here because DeviceAdapter.convert uses it as the last fallback name.
        unknownDeviceName = getString(R.string.text_unknown_device)
    }


    /**
     * "111" and "222" serve as fixed mac keys for these two rows, so nicknames given to the phone
     * or the AP are saved and restored under them.
     */
    private fun addFixedItems(list: ArrayList<MultiItemEntity>) {
        val deviceMe = DeviceItem()
        deviceMe.category = DeviceItem.TYPE_ME
        deviceMe.deviceName = getString(R.string.text_my_device)
        deviceMe.mac = "111"
        deviceMe.ip = WifiAdmin.getIpAddress(this)
        list.add(deviceMe)

        val deviceAp = DeviceItem()
        deviceAp.category = DeviceItem.TYPE_AP
        deviceAp.deviceName = "WIFI AP"
        deviceAp.mac = "222"
        deviceAp.ip = WifiAdmin(this).getGatewayAddress()
        list.add(deviceAp)

        list.add(SpaceItem())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_shareinfo
    }

    override fun initViews() {
    }

    /**
     * Serialised with GsonUtils into the "WIFI_SHARE_INFO" preference, so renaming these fields
     * would break reading names saved earlier.
     */
    class DeviceItem : MultiItemEntity {
        companion object {
            val TYPE_ME = 0
            val TYPE_AP = 1
            val TYPE_DEVICE = 2
        }

        var nickName = ""
        var deviceName = ""
        var ip = ""
        var mac = ""
        /**
         * Defaults to TYPE_ME for the no-argument constructor; the three-argument constructor sets
         * TYPE_DEVICE.
         */
        var category = TYPE_ME
        /**
         * Every DeviceItem uses view type 0 whatever its category; category only selects the icon
         * and divider in convert.
         */
        override fun getItemType(): Int {
            return 0
        }

        constructor()


        constructor(ip: String, mac: String, deviceName: String) {
            this.ip = ip
            this.mac = mac
            this.deviceName = deviceName
            this.category = TYPE_DEVICE
        }
    }

    class SpaceItem : MultiItemEntity {
        /**
         * View type 1 maps to the spacer layout registered in DeviceAdapter.
         */
        override fun getItemType(): Int {
            return 1
        }
    }

    inner class DeviceAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        init {
            addItemType(0, R.layout.item_wifishare_info)
            addItemType(1, R.layout.item_wifishare_info_space)
        }

        override fun convert(helper: BaseViewHolder, itemEntity: MultiItemEntity) {
            when (itemEntity.itemType) {
                0 -> {
                    itemEntity as DeviceItem

                    // The name shown is the nickname first, then the device name, then the cached
                    // unknown-device text.
                    val deviceName = if (TextUtils.isEmpty(itemEntity.nickName)) {
                        if (TextUtils.isEmpty(itemEntity.deviceName)) {
                            unknownDeviceName
                        } else {
                            itemEntity.deviceName
                        }
                    } else {
                        itemEntity.nickName
                    }
                    when (itemEntity.category) {
                        DeviceItem.TYPE_ME -> {
                            helper.setImageResource(R.id.ivIcon, R.drawable.list_ic_me)
                            helper.setVisible(R.id.viewLine, true)
                        }
                        DeviceItem.TYPE_AP -> {
                            helper.setImageResource(R.id.ivIcon, R.drawable.list_ic_wifiap)
                            // The AP row hides its divider line, while the other two categories
                            // show it.
                            helper.setVisible(R.id.viewLine, false)
                        }
                        DeviceItem.TYPE_DEVICE -> {
                            helper.setImageResource(R.id.ivIcon, R.drawable.ic_device)
                            helper.setVisible(R.id.viewLine, true)
                        }
                    }
                    helper.setText(R.id.tvDevice, deviceName)
                    helper.getView<LinearLayout>(R.id.ll_wifi_info)
                            .setOnClickListener(DeviceClickListener(itemEntity, helper))
                    helper.setText(R.id.tvIp, itemEntity.ip)
                }
            }
        }

        inner class DeviceClickListener(
                private val item: DeviceItem,
                private val holder: BaseViewHolder) : View.OnClickListener {


            inner class NickNameListener : NicknameListener {
                override fun onNicknameSubmit(nickName: String) {
                    item.nickName = nickName
                    // Reads the position when the name is submitted rather than when the row was
                    // clicked, so the row is updated where it sits at that moment.
                    notifyItemChanged(holder.adapterPosition)
                    // Saving after updating the item means the new nickname survives the next
                    // refresh, which reloads names from preferences.
                    saveDevices()
                }
            }

            override fun onClick(v: View?) {
                trackEvent("NetManager_Result_Device_Detail_Show")
                // Dismisses any dialog still open before replacing the field, so only the newest
                // dialog is tracked for the timer check.
                deviceDialog?.dismiss()
                deviceDialog = DeviceInfoDialog()
                deviceDialog?.bind(item, NickNameListener())
                deviceDialog?.show(supportFragmentManager)
            }

        }

    }

    companion object
}
