/*
 * Suspending action that submits the view model's entered code to its verification repository.
 */
package com.telverel.verification

internal class TryVerifyCodeCoroutine(val viewModel: VerificationViewModel) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.verificationRepo.tryVerificationWithCode(viewModel.enteredCode)
    }
}
