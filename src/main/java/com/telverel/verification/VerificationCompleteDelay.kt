/*
 * Waits 1.5 seconds, then tells the bound listener, if any, to open the web container.
 */
package com.telverel.verification

import kotlinx.coroutines.delay

internal class VerificationCompleteDelay(private val viewModel: VerificationViewModel) {

    suspend operator fun invoke() {
        delay(1500)
        viewModel.boundObject?.navigateToWebContainer()
    }
}
