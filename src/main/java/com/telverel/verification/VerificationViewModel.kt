/*
 * Runs the code-entry verification screen: it holds the typed code and the view-bound flags, and
 * reports outcomes to a bound VerificationChangeListener. On creation it looks up an AppContainer
 * in the registry, injects it, and starts three collectors on the repository for the app-count
 * flow, local errors and completed resends. The digit getters read single characters from
 * enteredCode, and a fourth character starts a verify attempt. The labels depend on the session's
 * verification type.
 */
package com.telverel.verification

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
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class VerificationViewModel : TelverelViewModel<VerificationViewModel.VerificationChangeListener>() {

    var verificationRepo by required {
        VerificationRepository(
            api,
            session,
            appsList
        )
    }

    val pinnedShortcutManager by required {
        this.pinnedShortcutManager
    }

    val telverelAppsRepository by required {
        appsList
    }

    var enteredCode by bindable(
        "",
        7,
        8,
        9,
        10,
        29,
        15
    )

    /**
     * Set when a fourth digit is submitted, and cleared when the repository reports a completed
     * resend.
     */
    var isProcessingVerificationCode by bindable(false, 26)

    var isVerificationFailed by bindable(false, 36)

    var isCodeVerified by bindable(false, 11)

    /**
     * Set by a 401 error, and cleared by focusedBoxId once any character is entered.
     */
    var isErrorMessageVisible by bindable(false, 16)

    /**
     * The registry lookup throws ModuleNotFoundException when no AppContainer is registered, and
     * injection runs before any collector is launched.
     */
    init {
        val moduleClass = AppContainer::class
        val module = Registry.modules[moduleClass]
        if (module !is AppContainer) {
            throw ModuleNotFoundException("Module of type ${moduleClass.java.simpleName} not found")
        }
        inject(module)
        launch {
            subscribeVerification()
        }
        launch {
            subscribeLocalError()
        }
        launch {
            // Any resend completion ends the processing state, whatever value it carries.
            verificationRepo.resendCompletedFlow.collect {
                isProcessingVerificationCode = false
            }
        }
    }

    /**
     * Each error is routed by code. Only a 403 with TOO_MANY_ATTEMPTS gets the dedicated call, and
     * a 403 with any other reason falls through to the else branch.
     */
    private suspend fun subscribeLocalError(): Unit =
        verificationRepo.subscribeLocalError()
            .collect { error ->
                when {
                    // A 401 means a wrong code, so it shows the inline message and asks for no
                    // message dialog.
                    error.code == 401 -> {
                        //Wrong code
                        isErrorMessageVisible = true
                        boundObject?.handleError(error, false)
                    }
                    error.code == 403 && error.reason == CallResult.Reason.TOO_MANY_ATTEMPTS -> {
                        boundObject?.showTooManyFailedRequests(error)
                    }
                    else -> {
                        // A message is requested for every error that is not a wrong code or too
                        // many attempts.
                        boundObject?.handleError(error, true)
                    }
                }
            }

    /**
     * The collector receives this view model, and this call suspends for as long as the flow keeps
     * running.
     */
    private suspend fun subscribeVerification(): Unit =
        verificationRepo.appCountFlow
            .collect(VerificationStateCollector(this))

    /**
     * Returns a one-character String, or an empty one when nothing is entered. For example, "42"
     * gives "4".
     */
    fun firstDigit() =
        enteredCode.filterIndexed { index, _ -> index == 0 }

    fun secondDigit() =
        enteredCode.filterIndexed { index, _ -> index == 1 }

    fun thirdDigit() =
        enteredCode.filterIndexed { index, _ -> index == 2 }

    /**
     * Unlike the other getters, this has a side effect. When a fourth character exists, it sets
     * the processing flag and starts TryVerifyCodeCoroutine with a no-op callback, so each call
     * with four or more characters starts an attempt. With fewer characters it only returns an
     * empty String.
     */
    fun fourthDigitAndSubmit() =
        enteredCode.filterIndexed { index, _ ->
            if (index == 3) {
                isProcessingVerificationCode = true
                doAsync(TryVerifyCodeCoroutine(this), NoOpCallback)
                return@filterIndexed true
            }
            return@filterIndexed false
        }

    /**
     * Any typed character clears the failed and error-message flags. The count then picks the box:
     * "12" has count 2 and focuses text_box3, and four or more characters return 0.
     */
    fun focusedBoxId(): Int {
        if (enteredCode.isNotEmpty()) {
            isVerificationFailed = false
            isErrorMessageVisible = false
        }
        return when (enteredCode.count()) {
            0 -> R.id.text_box1
            1 -> R.id.text_box2
            2 -> R.id.text_box3
            3 -> R.id.text_box4
            else -> 0
        }
    }

    /**
     * Offers the other channel, so phone shows the switch-to-email label and email shows the
     * switch-to-phone label.
     */
    fun switchButtonLabel() =
            when (verificationRepo.sessionManager.verificationType) {
                VerificationType.PHONE -> R.string.verification_switch_to_email_button
                VerificationType.EMAIL -> R.string.verification_switch_to_phone_button
            }

    fun explanationLabel() =
        when (verificationRepo.sessionManager.verificationType) {
            VerificationType.PHONE -> R.string.verification_explanation_label
            VerificationType.EMAIL -> R.string.verification_email_explanation_label
        }

    /**
     * Implemented by the bound view, and every call goes through boundObject with a safe call, so
     * nothing happens while it is unbound.
     */
    interface VerificationChangeListener {
        fun showTooManyFailedRequests(error: CallResult.Error)

        fun handleError(error : CallResult.Error, showMessage : Boolean)

        fun navigateToWebContainer()

        fun navigateToAppList()

        fun navigateToRegistration()
    }
}
