/*
 * Confirmed sign-out: clears the stored registration first, then asks the bound object, if there
 * is one, to show login.
 */
package com.telverel.webcontainer

import timber.log.Timber

class SignOutAction(private val viewModel: WebContainerViewModel) : () -> Unit {
    override fun invoke() {
        Timber.d("Sign out confirmed")
        viewModel.registrationRepository.clearRegistration()
        viewModel.boundObject?.navigateToLogin()
    }
}
