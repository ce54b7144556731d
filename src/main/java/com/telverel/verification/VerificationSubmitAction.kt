/*
 * When invoked as a suspend function, asks the repository to resend the verification code.
 */
package com.telverel.verification

internal class VerificationSubmitAction(private val viewModel: VerificationViewModel) : suspend () -> Unit {

    override suspend fun invoke() {
        viewModel.verificationRepo.requestResendVerificationCode()
    }
}
