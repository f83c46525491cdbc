package com.cylerix.android.keepwifi.ui.network.wifi

import androidx.appcompat.app.AppCompatActivity

// Placeholder until the nearby Wi-Fi screen is written.
class WifiNearbyActivity : AppCompatActivity()
