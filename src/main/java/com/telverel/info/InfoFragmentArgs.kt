/*
 * Reads the info screen's navigation arguments from a Bundle. fromBundle throws
 * IllegalArgumentException when either key is absent. A key that is present but holds null still
 * passes, so both fields stay nullable.
 */
package com.telverel.info

import android.os.Bundle
import androidx.navigation.NavArgs

data class InfoFragmentArgs(
    val url: String?,
    val contents: String?

) : NavArgs {

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): InfoFragmentArgs {
            bundle.classLoader = InfoFragmentArgs::class.java.classLoader

            val url: String?

            if (bundle.containsKey("url")) {
                // getString yields null when the key holds null or a value that is not a String.
                url = bundle.getString("url")
            } else
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")


            val contents: String?

            if (bundle.containsKey("contents")) {
                contents = bundle.getString("contents")
            } else
                throw IllegalArgumentException("Required argument \"contents\" is missing and does not have an android:defaultValue")

            return InfoFragmentArgs(
                url, contents
            )
        }
    }
}
