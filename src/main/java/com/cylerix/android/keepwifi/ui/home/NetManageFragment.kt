package com.cylerix.android.keepwifi.ui.home

import androidx.fragment.app.Fragment

// Placeholder until the Wi-Fi tab is written (page 0 of MainActivity).
class NetManageFragment : Fragment() {
    fun initOnce() {}
}
