package com.telverel.verification

import android.os.Build
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Maps the verified app count to view model state: 0 is an error, 1 is one app, and any other
 * value is several apps to choose from.
 */
internal class VerificationStateCollector<T>(val viewModel: VerificationViewModel) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException if the emitted value is not a Number. Fractions are truncated.
        val result = (value as Number).toInt()
        viewModel.isProcessingVerificationCode = false
        viewModel.isCodeVerified = result > 0
        when (result) {
            0 -> {
                viewModel.isVerificationFailed = true
                viewModel.enteredCode = ""
            }
            1 -> {
                val clientId = viewModel.telverelAppsRepository.telverelApp?.clientId
                val clientName = viewModel.telverelAppsRepository.telverelApp?.clientName
                // Pinned shortcuts need API 26
                if (clientId != null && clientName != null && Build.VERSION.SDK_INT >= 26) {
                    viewModel.pinnedShortcutManager.handlePinnedIcons(clientId, clientName)
                }
                viewModel.launch { VerificationCompleteDelay(viewModel)() }
            }
            else -> viewModel.launch { VerificationTimeoutDelay(viewModel)() }
        }
    }
}
