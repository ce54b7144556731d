/*
 * Waits 15 seconds, then sets the view model's progress to 100.
 */
package com.telverel.webcontainer

import kotlinx.coroutines.delay

class SpinnerCancelCoroutine(private val viewModel: WebContainerViewModel) {
    suspend operator fun invoke() {
        delay(15000)
        viewModel.progress = 100
    }
}
