/*
 * Posts messages into a WebView. sendMessage builds the command in a DSL block, while
 * sendRawMessage posts a ready string with optional callbacks.
 */
package com.telverel.core.extensions

import android.webkit.WebView

suspend fun WebView.sendMessage(block: WebViewMessageSendBuilder.() -> Unit) =
    WebViewMessageSendBuilder(this)
        .apply(block)
        .send()

suspend fun WebView.sendRawMessage(message: String, onResult: ((String) -> Unit)?, onError: ((Throwable) -> Unit)?) {
    WebViewMessageSendBuilder(this, message)
        .apply {
            this.onResult = onResult
            this.onError = onError
        }
        .send()
}
