/*
 * Passes each Int it receives to the fragment's RegistrationViewModel as the top inset.
 */
package com.telverel.registration

class RegistrationTypeObserver(private val fragment: RegistrationFragment) :
    Function1<Int, Unit> {
    override fun invoke(value: Int) {
        (fragment.viewModel as RegistrationViewModel).setTopInset(value)
    }

}
