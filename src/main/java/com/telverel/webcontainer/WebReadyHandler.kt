/*
 * Reacts to web view readiness changes: it logs the status and, only when ready, launches a view
 * model coroutine that sends the inset messages through ObserveWebReadyCoroutine.
 */
package com.telverel.webcontainer

import kotlinx.coroutines.launch
import timber.log.Timber

class WebReadyHandler(private val fragment: WebContainerFragment, private val viewModel: WebContainerViewModel) : Function1<Boolean, Unit> {
    override operator fun invoke(ready: Boolean) {
        Timber.d("Web view status: ${if (ready) "ready" else "loading"}")
        if (ready) {
            viewModel.launch {
                ObserveWebReadyCoroutine(fragment, viewModel).invoke()
            }
        }
    }
}
