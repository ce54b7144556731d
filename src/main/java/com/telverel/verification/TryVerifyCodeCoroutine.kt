package com.telverel.verification

/**
 * Sends the code currently held by the view model for verification.
 */
class TryVerifyCodeCoroutine(val viewModel: VerificationViewModel) {
    suspend operator fun invoke() {
        viewModel.verificationRepository.tryVerificationWithCode(viewModel.verificationCode)
    }
}
