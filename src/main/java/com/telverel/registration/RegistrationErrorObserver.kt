/*
 * Passes each Int it receives to the fragment's RegistrationViewModel as the bottom inset.
 */
package com.telverel.registration

class RegistrationErrorObserver(private val fragment: RegistrationFragment) :
    Function1<Int, Unit> {
    override fun invoke(value: Int) {
        (fragment.viewModel as RegistrationViewModel).setBottomInset(value)
    }

}
