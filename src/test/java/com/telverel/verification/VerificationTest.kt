/*
 * Each test reaches verification by registering a phone number, then types codes taken from
 * server.lastCode and follows where navigation goes. A right code leads to the web container with
 * the app stored, and a wrong one is rejected inline. One wrong code beyond
 * BackendServer.MAX_ATTEMPTS raises an alert whose OK returns to the start. Resending a code and
 * switching to e-mail are checked too.
 */
package com.telverel.verification

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.telverel.app.R
import com.telverel.core.data.model.VerificationType
import com.telverel.databinding.PhoneRegistrationBinding
import com.telverel.registration.OnboardingTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The verification screen reached by registering from MainActivity. */
class VerificationTest : OnboardingTest() {

    @Test
    fun correctCodeWithOneAppReachesTheWebContainerWithTheAppStored() {
        val v = toVerification("12345678")

        // Typing the code is enough; no submit button is pressed.
        typeCode(v, server.lastCode())

        waitUntil("web container") { nav.currentDestination?.id == R.id.webContainerScreen }
        // The client name and id come from the one app the server lists for this number.
        assertEquals("Nordhavn Dental", container.prefs.telverelApp?.clientName)
        assertEquals(101, container.session.clientId)
    }

    @Test
    fun wrongCodeShowsTheInlineErrorAndARetryWithTheRightCodeIsAccepted() {
        val v = toVerification("12345678")
        // The right code is kept before the wrong attempt, so it can be retyped afterwards.
        val right = server.lastCode()

        // wrong() gives 0000, or 1111 when the right code is 0000, so it never matches.
        typeCode(v, wrong(right))

        waitUntil("wrong-code message") { v.txtViewTimer.visibility == View.VISIBLE }
        // After a wrong code, the input is cleared and all four digit fields are disabled.
        assertEquals("", v.codeTextView.text.toString())
        assertEquals(listOf(false, false, false, false), listOf(v.textDigit1, v.textDigit2, v.textDigit3, v.textDigit4).map { it.isEnabled })
        assertEquals(R.id.verificationScreen, nav.currentDestination?.id)

        typeCode(v, right)
        // This is checked straight after typing, before any wait: retyping hides the wrong-code
        // message at once.
        assertEquals(View.INVISIBLE, v.txtViewTimer.visibility)
        waitUntil("web container") { nav.currentDestination?.id == R.id.webContainerScreen }
    }

    @Test
    fun tooManyAttemptsShowsTheAlertAndOkGoesBackToTheStart() {
        val v = toVerification("12345678")
        val wrong = wrong(server.lastCode())
        // Each wrong attempt waits until processing ends, so the attempts reach the server one at
        // a time. If MAX_ATTEMPTS were 3, attempts 1 to 3 would get the inline error and the
        // fourth below would bring the alert.
        repeat(BackendServer.MAX_ATTEMPTS) {
            typeCode(v, wrong)
            waitUntil("wrong code ${it + 1}") { v.viewModel.isVerificationFailed && !v.viewModel.isProcessingVerificationCode }
        }

        typeCode(v, wrong)

        waitUntil("alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            string(R.string.alert_too_many_failed_requests_error_title),
            alert.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()
        )
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("registration after the start") { at(R.id.registrationScreen) }
        // There is no back stack entry, so OK restarts the flow instead of returning onto
        // verification.
        assertNull(nav.previousBackStackEntry)
    }

    @Test
    fun resendGivesANewRequestWhoseCodeIsAccepted() {
        val v = toVerification("12345678")
        val first = server.lastRequestId()

        // Clicking the title asks for a new code.
        v.titleTextView.performClick()

        // The test waits for a new request id and for processing to end, so lastCode below belongs
        // to the new request.
        waitUntil("new request") { server.lastRequestId() != first && !v.viewModel.isProcessingVerificationCode }
        typeCode(v, server.lastCode())
        waitUntil("web container") { nav.currentDestination?.id == R.id.webContainerScreen }
    }

    @Test
    fun switchTypeReturnsToRegistrationWithTheOtherType() {
        val v = toVerification("12345678")

        v.txtViewInformation.performClick()

        waitUntil("registration") { at(R.id.registrationScreen) }
        idle()
        val b: PhoneRegistrationBinding = binding()
        // The registration was by phone, so the other type is EMAIL.
        assertEquals(VerificationType.EMAIL, b.viewModel.inputType)
        assertEquals(View.VISIBLE, b.textInput.visibility)
        assertEquals(View.GONE, b.phoneInput.visibility)
    }
}
