/*
 * Routes error results from the registration repository's local error stream to the view model's
 * bound listener and then clears the view model's waiting flag.
 */
package com.telverel.registration

import com.telverel.core.data.model.CallResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class RegistrationErrorCollector<T>(
    private val viewModel: RegistrationViewModel
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Every value is cast to CallResult.Error, so any other value throws ClassCastException.
        val error = value as CallResult.Error
        Timber.w("Failed registering: ${error.message}")
        // Codes 400 and 404 count as a failed registration; every other code goes to the general
        // error handler.
        when (error.code) {
            400, 404 -> viewModel.boundObject?.onRegistrationFailed(error)

            else -> viewModel.boundObject?.onError(error)
        }
        viewModel.isWaitingForResult = false
    }
}
