/*
 * Applies a hex colour given without #, such as FF0000, as the view background; empty input is
 * skipped.
 */
package com.telverel.webcontainer

import android.graphics.Color
import android.view.View

fun setHexBackground(view: View, colorAsHexString: String) {
    if (colorAsHexString.isNotEmpty()) {
        view.setBackgroundColor(Color.parseColor("#$colorAsHexString"))
    }
}
