package com.telverel.help

import android.content.Context

import com.telverel.app.R
import com.telverel.databinding.HelpScreenBinding

import com.telverel.core.ui.BaseTelverelFragment

class HelpFragment : BaseTelverelFragment<HelpViewModel, HelpScreenBinding>() {

    override fun onResume() {
        super.onResume()
    }

    override fun onAttach(context: Context) {
        setupViewModel(R.layout.help_screen) { HelpViewModel() }
        // Called after setupViewModel so the layout and factory are already set.
        super.onAttach(context)
    }
}
