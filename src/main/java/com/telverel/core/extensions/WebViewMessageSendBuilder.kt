/*
 * Posts a message into the page through window.postMessage. The message is either the raw string
 * given at construction or one assembled by the inherited CommandBuilder. Evaluation runs on the
 * main thread, and failures while building or evaluating go to onError instead of being thrown.
 */
package com.telverel.core.extensions

import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class WebViewMessageSendBuilder(val webView: WebView, private val message: String? = null) : CommandBuilder() {
    var onResult: ((String) -> Unit)? = null
    var onError: ((Throwable) -> Unit)? = null

    suspend fun send() {
        try {
            // A raw message takes precedence. build() throws when no command is set, and that
            // exception reaches the outer catch.
            val message = message ?: build()

            "window.postMessage('$message', location.origin);".also {
                Timber.d(it)
                withContext(Dispatchers.Main) {
                    try {
                        webView.evaluateJavascript(it) {
                            // An empty or "null" script result falls back to the sent message
                            onResult?.invoke(
                                when {
                                    it.isEmpty() || it.lowercase() == "null" -> message
                                    else -> it
                                }
                            )
                        }
                    } catch (e: Throwable) {
                        onError?.invoke(e)
                    }
                }
            }
        } catch (e: Throwable) {
            onError?.invoke(e)
        }
    }
}
