package com.telverel.core.ui

import timber.log.Timber

/** Clears the registration; ErrorFragment.perform then goes back to registration. */
class SignOutAction(private val viewModel: ErrorViewModel) : () -> Unit {
    override fun invoke() {
        Timber.d("Sign out confirmed")
        viewModel.registrationRepository.clearRegistration()
    }
}
