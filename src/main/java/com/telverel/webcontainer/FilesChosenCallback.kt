package com.telverel.webcontainer

import android.net.Uri

/**
 * Hands the chosen files to the page's pending file chooser callback and releases it.
 */
class FilesChosenCallback(private val fragment: WebContainerFragment) : (Array<Uri>) -> Unit {
    override fun invoke(uris: Array<Uri>) {
        fragment.filePathCallback?.onReceiveValue(uris)
        fragment.filePathCallback = null
    }
}
