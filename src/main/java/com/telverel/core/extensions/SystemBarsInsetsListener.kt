/*
 * Reports status-bar visibility to a callback each time insets are applied.
 */
package com.telverel.core.extensions

import android.view.View
import android.view.Window
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class SystemBarsInsetsListener(private val target: Any, private val kind: Int, private val argument: Any) :
        OnApplyWindowInsetsListener {

    /**
     * The callback gets true when the status bars are hidden. Target must be a (Boolean) -> Unit
     * and argument a Window, or the casts throw.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        (target as (Boolean) -> Unit).invoke(!insets.isVisible(WindowInsetsCompat.Type.statusBars()))
        return ViewCompat.onApplyWindowInsets(
                (argument as Window)
                        .decorView,
                insets
        )
    }

}
