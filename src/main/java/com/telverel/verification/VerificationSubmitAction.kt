package com.telverel.verification

internal class VerificationSubmitAction(private val viewModel: VerificationViewModel) {

    /**
     * Asks for a new code. Completion arrives through resendCompletedFlow.
     */
    suspend operator fun invoke() {
        viewModel.verificationRepo.requestResendVerificationCode()
    }
}
