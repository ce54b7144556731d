/*
 * Web view download listener that forwards each download's URL, user agent, content disposition
 * and MIME type to the fragment's view model.
 */
package com.telverel.webcontainer

import android.webkit.DownloadListener

class WebDownloadListener(private val fragment: WebContainerFragment) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
        fragment.viewModel.startDownload(url, userAgent, contentDisposition, mimeType)
    }
}
