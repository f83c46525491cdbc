package com.cylerix.android.keepwifi.ui.home

import androidx.fragment.app.Fragment

// Placeholder until the data-usage tab is written (page 2 of MainActivity).
class FlowMonitoringFragment : Fragment() {
    fun startMonitoring() {}
}
