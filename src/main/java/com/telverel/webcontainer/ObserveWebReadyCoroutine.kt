/*
 * Sends the web view two app messages, topInset from CounterHolder.counterOne and then bottomInset
 * from counterTwo, calling the view model's refreshState before reading each value. A missing
 * counter is sent as 0, so a null counterTwo gives bottomInset 0. The builder functions at the end
 * supply the topic, event and value of each message.
 */
package com.telverel.webcontainer

import com.telverel.core.di.CounterHolder
import com.telverel.core.extensions.WebViewMessageSendBuilder
import com.telverel.core.extensions.sendMessage

class ObserveWebReadyCoroutine(private val fragment: WebContainerFragment, private val viewModel: WebContainerViewModel) {
    suspend operator fun invoke() {
        viewModel.refreshState()
        val counter = CounterHolder.counterOne.value
        fragment.binding.webView.sendMessage(counterOneHandler(counter))

        viewModel.refreshState()
        val counterTwo = CounterHolder.counterTwo.value
        fragment.binding.webView.sendMessage(counterTwoHandler(counterTwo))
    }
}

/** The top inset message, e.g. "app:topInset:48". */
fun counterOneHandler(counter: Int?): WebViewMessageSendBuilder.() -> Unit = {
    topic("app")
    event("topInset")
    value(counter ?: 0)
}

/** The bottom inset message, e.g. "app:bottomInset:96". */
fun counterTwoHandler(counter: Int?): WebViewMessageSendBuilder.() -> Unit = {
    topic("app")
    event("bottomInset")
    value(counter ?: 0)
}
