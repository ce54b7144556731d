package com.telverel.registration

import android.content.Context

import com.telverel.app.R
import com.telverel.databinding.p_2

import h.a.b.h_2

class ErrorFragment : h_2<c_2, p_2>() {

    override fun f0() {
        H = true
    }

    override fun X(context: Context) {
        // 34 is the data-binding variable id
        Q0(R.layout.registration_error_screen, 34) { c_2() }
        // Runs after Q0 registers the error layout and its c_2 factory.
        super.X(context)
    }
}
