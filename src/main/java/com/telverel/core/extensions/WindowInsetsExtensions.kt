package com.telverel.core.extensions

import android.view.Window
import androidx.core.view.ViewCompat

// 135: system bars and display cutout
fun Window.getWindowInsets() = ViewCompat
            .getRootWindowInsets(decorView)
            ?.getInsets(
                    135
            )
