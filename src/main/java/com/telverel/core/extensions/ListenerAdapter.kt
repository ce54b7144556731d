package com.telverel.core.extensions

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import l6.s_2
import n8.m_2
import n8.z_2

class ListenerAdapter(private val target: Any, private val kind: Int, private val argument: Any) :
        OnApplyWindowInsetsListener,
        t6.a_2.a_3,
        s7.a_2 {

    /**
     * Passes true to target when the status bars are not visible.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        (target as (Boolean) -> Unit).invoke(!insets.isVisible(WindowInsetsCompat.Type.statusBars()))
        // Also hands the insets to the window's decor view, so its own inset handling still runs.
        return ViewCompat.onApplyWindowInsets(
                (argument as Window)
                        .decorView,
                insets
        )
    }

    override fun execute() =
            (target as r6.j_2).c.z(
                    argument as s_2
            )

    // kind selects which continuation body runs
    override fun f(g: s7.g_2) =
            when (kind) {
                // Only kind 2 takes this branch. It passes g through unchanged unless both checks
                // hold.
                2 ->
                        if (g7.c_2.a() && (g.h() as Int) == 402) {
                            m_2.a(target as Context, argument as Intent).e(
                                        n8.h_2(
                                                1
                                        ),
                                        a2.s_2(
                                                10
                                        )
                                )
                        } else {
                            g
                        }
                else ->
                        synchronized(
                                target as z_2
                        ) {
                            target
                                    .b.remove(
                                            argument as String
                                    )

                            g
                        }
            }
}
