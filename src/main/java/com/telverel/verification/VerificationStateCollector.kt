package com.telverel.verification

import android.os.Build
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Maps a numeric verification result to view model state: 0 is an error, 1 is success, and any
 * other value is a failure.
 */
class VerificationStateCollector<T>(val viewModel: VerificationViewModel) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException if the emitted value is not a Number. Fractions are truncated.
        val result = (value as Number).toInt()
        viewModel.setLoading(false)
        viewModel.isVerified = result > 0
        when (result) {
            0 -> {
                viewModel.hasError = true
                viewModel.code = ""
            }
            1 -> {
                val clientId = viewModel.appsRepository.getTelverelApp()?.clientId
                val clientName = viewModel.appsRepository.getTelverelApp()?.clientName
                // Pinned shortcuts need API 26
                if (clientId != null && clientName != null && Build.VERSION.SDK_INT >= 26) {
                    viewModel.pinnedShortcutManager.handlePinnedIcons(clientId, clientName)
                }
                viewModel.launch { viewModel.onVerificationSuccess() }
            }
            else -> viewModel.launch { viewModel.onVerificationFailure() }
        }
    }
}
