/*
 * A base repository that exposes a shared error stream and toggles the verification channel kept
 * in the injected SessionManager.
 */
package com.telverel.core.data

import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.VerificationType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

abstract class TelverelRepository(
    private val sessionManager: SessionManager
) {

    /**
     * With no replay or buffer, an error emitted while nobody collects is dropped.
     */
    val localErrorChannel = MutableSharedFlow<CallResult.Error>()

    fun changeVerificationType() {
        when (sessionManager.verificationType) {
            VerificationType.PHONE -> sessionManager.verificationType = VerificationType.EMAIL
            VerificationType.EMAIL -> sessionManager.verificationType = VerificationType.PHONE
            else -> Unit
        }
    }

    /**
     * Collectors get a read-only view of the same stream.
     */
    fun subscribeLocalError() = localErrorChannel.asSharedFlow()
}
