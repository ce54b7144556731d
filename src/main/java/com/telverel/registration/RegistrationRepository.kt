package com.telverel.registration

import com.telverel.core.data.API
import com.telverel.core.data.TelverelRepository
import com.telverel.core.data.SessionManager
import com.telverel.core.data.SharedPreferencesManager
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.RegBody
import com.telverel.core.data.model.VerificationType
import com.telverel.core.data.model.fetch
import com.telverel.core.utils.MinDelay
import kotlinx.coroutines.flow.MutableSharedFlow
import timber.log.Timber

/**
 * Communicates with the backend to register the user E-Mail/Phone.
 * Uses [API.register] for the call and [VerificationType] to tell
 * if the register call is made using a phone number or an E-Mail.
 *
 * Success sends emit(true) to the [successFlow].
 * The error will be sent to the local error channel.
 */
class RegistrationRepository(
    val api: API,
    val sessionManager: SessionManager,
    val sharedPref: SharedPreferencesManager
) : TelverelRepository(sessionManager) {

    /**
     * A [MutableSharedFlow] that emits after successfully registering the user E-Mail/Phone,
     * leading to the next screen being opened
     */
    val successFlow = MutableSharedFlow<Boolean>()


    /**
     * Clears pending registration data.
     * This will clear session and shared preferences data.
     */
    fun clearRegistration() {
        Timber.i("Clearing registration")
        sharedPref.clear()
        // Pending items are reset to an empty list, not null.
        sessionManager.tempTelverelList = listOf()
    }

    /**
     * Making register call with the passed parameters.
     * [MinDelay] makes the result wait for a minimum time before it is handled.
     */
    suspend fun tryRegistration(registrationInput: String, inputType: VerificationType) {
        // Created before the call, so the wait below includes time spent on the request.
        val minTimeout = MinDelay(0)
        Timber.i("Registering user: Input: $registrationInput | Type: $inputType")
        RegBody(registrationInput, inputType).let { body ->
            val result = api.register(body).fetch()

            // Both success and error are handled only after this wait.
            minTimeout.waitRemaining()

            when (result) {
                is CallResult.Error -> {
                    Timber.w("Failed registering user: $result")
                    // On error successFlow is not emitted; only the error channel hears about it.
                    localErrorChannel.emit(result)
                }
                is CallResult.Success -> {
                    Timber.i("User registration succeeded")
                    // Keep selected verification type
                    sessionManager.verificationType = inputType

                    // Get registration code, which should be not empty
                    val registrationCode = result.data?.get(0)?.requestId
                    // A null code and an empty string are both treated as empty.
                    val requestCodeNotEmpty =
                        registrationCode.isNullOrEmpty().not()
                    if (requestCodeNotEmpty) {
                        // All good, continue with the flow
                        Timber.i("Registration code valid")
                        // Code and input are stored before successFlow emits, so collectors
                        // already see them.
                        sessionManager.registrationCode = registrationCode
                        sessionManager.loginInput = registrationInput
                        // With no replay or buffer, emit suspends until current collectors take
                        // the value and is lost if none collect.
                        successFlow.emit(true)
                    } else {
                        // Code is empty, report an error
                        Timber.w("Registration code invalid")
                        // A success response without a code is reported as an error, and
                        // successFlow is not emitted.
                        localErrorChannel.emit(
                            CallResult.Error.GeneralError("RegistrationCode is empty")
                        )
                    }
                }
            }
        }
    }

}
