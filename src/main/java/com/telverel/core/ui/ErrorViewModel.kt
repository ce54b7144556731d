/*
 * Reads the error screen's message and button flag from the given bundle once, at construction,
 * and gets its registration repository from the AppContainer in Registry.modules.
 */
package com.telverel.core.ui

import android.os.Bundle
import com.telverel.core.di.AppContainer
import com.telverel.core.di.Registry
import com.telverel.registration.RegistrationRepository
import injection.inject
import injection.required

/**
 * The error screen: its message and, when [showButtons] is true, the navigate-up and sign-out
 * buttons.
 */
class ErrorViewModel(arguments: Bundle) : TelverelViewModel<ErrorViewModel.ErrorViewCallbacks>() {

    interface ErrorViewCallbacks {
        fun navigateUp()
        fun perform(action: SignOutAction)
    }

    @JvmField val message: String? = arguments.getString("message")
    @JvmField val showButtons: Boolean = arguments.getBoolean("showButtons")

    val registrationRepository: RegistrationRepository by required { RegistrationRepository(api, session, prefs) }

    init {
        // Must stay in init: the required delegate above throws if it is read before a module is
        // injected.
        inject(Registry.modules[AppContainer::class] as AppContainer)
    }
}
