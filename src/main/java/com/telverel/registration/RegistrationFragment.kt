/*
 * Runs the registration screen by reacting to RegistrationViewModel callbacks. onAttach creates
 * the view model and observes its counterOne and counterTwo values, feeding them back as the top
 * and bottom insets. Success navigates to verification. A registration failure opens an error
 * screen whose title depends on the input type. Other errors show a message dialog, and the help
 * action opens the info screen.
 */
package com.telverel.registration

import android.content.Context
import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.telverel.MainActivity
import com.telverel.app.R
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.VerificationType
import com.telverel.core.logging.Logger
import com.telverel.core.ui.BaseTelverelFragment
import com.telverel.databinding.PhoneRegistrationBinding

/**
 * A Registration screen implementation.
 * Continues with the verification screen after the registration succeeds.
 */
class RegistrationFragment : BaseTelverelFragment<RegistrationViewModel, PhoneRegistrationBinding>(),
    RegistrationViewModel.RegistrationListener {

    override fun onRegistrationSucceeded() {
        safelyNavigateFrom {
            navigate(ActionOnlyNavDirections(R.id.startVerification))
        }
    }

    override fun onRegistrationFailed(error: CallResult.Error) {
        Logger.warn(this, "failed") { putCallResult(error, null) }
        safelyNavigateFrom {
            // The when has no else, so each VerificationType must map to a title. EMAIL, for
            // example, picks the email error title.
            val titleRes = when (viewModel.inputType) {
                VerificationType.EMAIL -> R.string.registration_error_email_description_title
                VerificationType.PHONE -> R.string.registration_error_phone_description_title
            }
            val message = getString(titleRes)
            val bundle = Bundle()
            bundle.putString("message", message)
            bundle.putBoolean("showButtons", false)
            navigate(R.id.showError, bundle, null)
        }
    }

    override fun onAttach(context: Context) {
        setupViewModel(R.layout.registration_screen) {
            val registrationViewModel = RegistrationViewModel()
            // Observing with this fragment as owner ties both subscriptions to the fragment's
            // lifecycle.
            registrationViewModel.counterHolder.counterOne.observe(
                this,
                RegistrationTypeObserver(this)
            )
            registrationViewModel.counterHolder.counterTwo.observe(
                this,
                RegistrationErrorObserver(this)
            )
            registrationViewModel
        }
        super.onAttach(context)
    }

    override fun onShowHelpDesk() {
        val bundle = Bundle()
        bundle.putString("url", "https://helpdesk.example/en/articles/79533-problems-login-into-my-app")
        // InfoFragmentArgs.fromBundle requires the "contents" key to exist, so it is stored as
        // null. InfoFragment then shows it as an empty string.
        bundle.putString("contents", null)
        findNavController().navigate(R.id.onShowHelpDesk, bundle, null)
    }

    override fun onError(error: CallResult.Error) {
        Logger.warn(this, "failed") { putCallResult(error, null) }
        // Only OfflineError gets the local label. Every other error shows its own message.
        val message = when (error) {
            is CallResult.Error.NetworkError.OfflineError -> getString(R.string.webapp_error_message_label)
            else -> error.message
        }
        (activity as? MainActivity)?.showMessageDialog(message)
    }

    override fun onStart() {
        // Links the country picker to the phone field each time the fragment starts.
        binding.countryPicker.registerCarrierNumberEditText(binding.phoneInput)
        super.onStart()
    }

    override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
        builder.domain = "Registration"
    }

    companion object {
        const val NO_ARG_VALUE = 0
    }

}
