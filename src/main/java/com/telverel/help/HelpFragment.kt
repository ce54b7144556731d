package com.telverel.help

import android.content.Context

import com.telverel.app.R
import com.telverel.databinding.n_2

import h.a.b.h_2

class HelpFragment : h_2<a, n_2>() {

    override fun f0() {
        H = true
    }

    override fun X(context: Context) {
        // 34 is the data-binding variable id
        Q0(R.layout.help_screen, 34) { a() }
        // Called after Q0 so the layout and factory are already set.
        super.X(context)
    }
}
