/*
 * Handles the repository's success stream: a true value reports success to the bound listener, and
 * any value clears the waiting flag.
 */
package com.telverel.registration

import kotlinx.coroutines.flow.FlowCollector

class RegistrationStateCollector<T>(
    private val viewModel: RegistrationViewModel
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if (value as Boolean) {
            viewModel.boundObject?.onRegistrationSucceeded()
        }
        viewModel.isWaitingForResult = false
    }
}
