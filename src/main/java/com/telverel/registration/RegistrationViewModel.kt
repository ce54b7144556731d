/*
 * Drives the registration screen, where the user picks email or phone, types an identifier and
 * sends it for validation and registration. Screen state lives in bindable properties, each tied
 * to a data-binding field id. Construction resolves the app DI module, injects dependencies and
 * starts two collectors that report repository results to the bound listener. activate resets the
 * input and restores the toggle from the session's saved verification type.
 */
package com.telverel.registration

import android.util.Patterns
import androidx.databinding.ObservableField
import com.telverel.app.R
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.VerificationType
import com.telverel.core.di.AppContainer
import com.telverel.core.di.ModuleNotFoundException
import com.telverel.core.di.Registry
import com.telverel.core.ui.TelverelViewModel
import com.telverel.core.ui.NoOpCallback
import injection.inject
import injection.required
import kotlinx.coroutines.launch
import timber.log.Timber

class RegistrationViewModel : TelverelViewModel<RegistrationViewModel.RegistrationListener>() {

    /**
     * The collectors call onRegistrationFailed for error codes 400 and 404, onError for other
     * codes, and onRegistrationSucceeded when the success stream emits true.
     */
    interface RegistrationListener {

        fun onError(error: CallResult.Error)
        fun onRegistrationFailed(error: CallResult.Error)
        fun onShowHelpDesk()
        fun onRegistrationSucceeded()
    }

    private val telverelAppsRepository by required { appsList }
    val registrationRepository: RegistrationRepository by required { RegistrationRepository(api, session, prefs) }

    // The second argument is the data-binding field id of the property.
    var selectedToggleId: Int by bindable(R.id.btn_phone, 30)
    /**
     * Zero is the phone-mode value set by selectToggle; email mode uses the email icon.
     */
    var selectedDrawableId: Int by bindable(0, 27)
    var selectedHintTextId: Int by bindable(R.string.registration_input_phone_placeholder, 28)
    var selectedId: Int by bindable(R.id.text_input_email_phone, 29)
    var inputText: String by bindable("", 19)
    var inputType: VerificationType by bindable(VerificationType.PHONE, 20)
    /**
     * Set before the registration call and reset by both result collectors.
     */
    var isWaitingForResult: Boolean by bindable(false, 38)
    var isErrorMessageVisible: Boolean by bindable(false, 16)
    var inputErrorTextResource: Int by bindable(R.string.registration_phone_error_label, 18)
    var showKeyboard: Boolean by bindable(true, 31)
    var isPhoneSelected: Boolean by bindable(true, 25)

    val countryCode: ObservableField<String> = ObservableField()

    val onSendAction = ::onSendSelected

    init {
        // Resolve the app-wide DI module
        val moduleClass = AppContainer::class
        val module = Registry.modules[moduleClass]
        // The is-check also fails when no module is registered, so a missing or wrong-typed module
        // both throw.
        if (module !is AppContainer) {
            throw ModuleNotFoundException("Module of type ${moduleClass.java.simpleName} not found")
        }
        inject(module)
        // Each collect suspends until its flow ends, so success and error streams need separate
        // launches to be collected at the same time.
        launch {
            registrationRepository.successFlow.collect(RegistrationStateCollector(this@RegistrationViewModel))
        }
        launch {
            registrationRepository.subscribeLocalError().collect(RegistrationErrorCollector(this@RegistrationViewModel))
        }
        // Clearing the stored app and client id leaves the user unregistered while this screen is
        // shown.
        Timber.i("Unregistering current app")
        telverelAppsRepository.sharedPrefs.telverelApp = null
        telverelAppsRepository.sessionManager.clientId = null
    }

    override fun activate() {
        super.activate()
        showKeyboard = true
        inputText = ""
        // Any other saved type, including none, leaves the current toggle as it is.
        when (registrationRepository.sessionManager.verificationType) {
            VerificationType.EMAIL -> {
                selectToggle(R.id.btn_email)
            }

            VerificationType.PHONE -> {
                selectToggle(R.id.btn_phone)
            }

            else -> {}
        }
    }

    fun onSendSelected() {
        showKeyboard = false
        selectedId = 0
        val type = inputType
        // This when has no else branch, so a new VerificationType value must get its own
        // validation case here.
        val validInput = when (type) {
            VerificationType.EMAIL -> Patterns.EMAIL_ADDRESS.matcher(inputText).matches()

            VerificationType.PHONE -> Patterns.PHONE.matcher(inputText).matches()
        }

        if (validInput) {
            isWaitingForResult = true
            doAsync({
                // Validation ran on inputText alone; only the sent phone value gets the country
                // code, so "+1" and "5551234" become "+15551234".
                val trimmedText = if (inputType == VerificationType.PHONE) {
                    "${countryCode.get()}$inputText"
                } else {
                    inputText
                }
                // NoOpCallback discards the result; in this class the listener hears the outcome
                // only through the two flow collectors.
                registrationRepository.tryRegistration(trimmedText, inputType)
            }, NoOpCallback)
        } else {
            // No request is sent and the waiting flag stays false; the shown message is
            // inputErrorTextResource for the current mode.
            isErrorMessageVisible = true
        }
    }

    fun selectToggle(resId: Int) {

        // Reselecting the current toggle keeps the typed text and error state.
        if (selectedToggleId == resId) {
            return
        }
        inputText = ""
        isErrorMessageVisible = false
        selectedToggleId = resId
        when (resId) {
            R.id.btn_email -> {
                inputType = VerificationType.EMAIL
                selectedDrawableId = R.drawable.ic_email
                selectedHintTextId = R.string.registration_input_email_placeholder
                inputErrorTextResource = R.string.registration_email_error_label
                isPhoneSelected = false
            }

            R.id.btn_phone -> {
                inputType = VerificationType.PHONE
                selectedDrawableId = 0
                selectedHintTextId = R.string.registration_input_phone_placeholder
                inputErrorTextResource = R.string.registration_phone_error_label
                isPhoneSelected = true
            }

            else -> {
                // By now selectedToggleId is already resId and the input is cleared, but
                // inputType, icon, hint and error text keep their previous mode.
                Timber.w("unknown select source id:$resId")
            }
        }
    }
}
