/*
 * Runs each registration path from the first screen MainActivity shows, using the helpers of
 * OnboardingTest, and checks where navigation ends and what the server has seen.
 * server.lastRequestId is read before and after an action: a changed id shows a request went out,
 * and an unchanged one shows none did. Both phone and e-mail paths are covered: their screen
 * texts, invalid input, unknown input, being offline, the help link and the wide layout.
 */
package com.telverel.registration

import android.net.ConnectivityManager
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.TextView
import com.telverel.app.R
import com.telverel.databinding.VerificationBinding
import com.telverel.info.InfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Registering by phone and by e-mail from MainActivity. */
class RegistrationTest : OnboardingTest() {

    @Test
    fun phoneRegistrationReachesVerification() {
        // This is read before the flow, so a new request can be told apart.
        val before = server.lastRequestId()

        // toVerification picks country code 45, types the number, presses send and waits for the
        // verification screen.
        val v = toVerification("12345678")

        assertNotEquals(before, server.lastRequestId())
        // These are the phone texts; the e-mail test checks the e-mail ones.
        assertEquals(string(R.string.verification_explanation_label), v.textDescription.text.toString())
        assertEquals(string(R.string.verification_switch_to_email_button), v.txtViewInformation.text.toString())
    }

    @Test
    fun emailRegistrationWithTheKeyboardsSendReachesVerificationWithEmailTexts() {
        val b = startRegistration()
        // Switching to e-mail swaps which input is visible and sets the e-mail input type, as
        // checked below.
        b.btnEmail.performClick()
        idle()
        assertEquals(View.VISIBLE, b.textInput.visibility)
        assertEquals(View.GONE, b.phoneInput.visibility)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, b.textInput.inputType)
        b.textInput.setText("anna.holm@mail.example")
        idle()

        // This sends from the keyboard's send action rather than the send button that the send
        // helper presses.
        b.textInput.onEditorAction(EditorInfo.IME_ACTION_SEND)

        waitUntil("verification") { at(R.id.verificationScreen) }
        val v: VerificationBinding = binding()
        assertEquals(string(R.string.verification_email_explanation_label), v.textDescription.text.toString())
        assertEquals(string(R.string.verification_switch_to_phone_button), v.txtViewInformation.text.toString())
    }

    @Test
    fun invalidPhoneOrEmailShowsTheInlineErrorAndSendsNothing() {
        val b = startRegistration()
        val before = server.lastRequestId()

        // A single digit is not a valid number, so the inline error appears and no request is
        // made.
        send(b, "1")
        // There is nothing to wait for, because nothing should change. Each of the 10 rounds gives
        // 50 ms of looper time plus a 20 ms sleep.
        repeat(10) { idle(); Thread.sleep(20) }
        assertEquals(View.VISIBLE, b.errorText.visibility)
        assertEquals(string(R.string.registration_phone_error_label), b.errorText.text.toString())

        // The same screen is reused, now in e-mail mode, so the error label changes to the e-mail
        // one.
        send(b, "not-an-email", email = true)
        repeat(10) { idle(); Thread.sleep(20) }
        assertEquals(View.VISIBLE, b.errorText.visibility)
        assertEquals(string(R.string.registration_email_error_label), b.errorText.text.toString())

        assertTrue(at(R.id.registrationScreen))
        // After both invalid attempts, the request id is still the one read at the start.
        assertEquals(before, server.lastRequestId())
    }

    @Test
    fun unknownNumberReachesTheErrorScreenWithThePhoneTitleAndNoButtons() {
        // A number the server does not know leads to the error screen instead of verification.
        send(startRegistration(), "11111111")

        waitUntil("error screen") { at(R.id.errorScreen) }
        val view = screen!!.requireView()
        val message = view.requireViewById<TextView>(R.id.text_error_message)
        assertTrue(message.isShown)
        assertEquals(string(R.string.registration_error_phone_description_title), message.text.toString())
        // Neither back nor sign-out is shown for a registration error; the web container's offline
        // error screen shows both.
        assertFalse(view.requireViewById<View>(R.id.button_error_back).isShown)
        assertFalse(view.requireViewById<View>(R.id.button_error_sign_out).isShown)
    }

    @Test
    fun unknownEmailReachesTheErrorScreenWithTheEmailTitle() {
        send(startRegistration(), "nobody@mail.example", email = true)

        waitUntil("error screen") { at(R.id.errorScreen) }
        assertEquals(
            string(R.string.registration_error_email_description_title),
            screen!!.requireView().requireViewById<TextView>(R.id.text_error_message).text.toString()
        )
    }

    @Test
    fun helpDeskOpensTheInfoScreenWithItsUrl() {
        startRegistration().linkText.performClick()

        var info: InfoFragment? = null
        waitUntil("info screen") {
            // The fragment is found by type among the nav host's children and captured, so it can
            // be used after the wait.
            info = navHost.childFragmentManager.fragments.filterIsInstance<InfoFragment>().firstOrNull()
            nav.currentDestination?.id == R.id.infoScreen && info?.view != null
        }
        val web = info!!.requireView().requireViewById<WebView>(R.id.web_info)
        assertEquals(
            "https://helpdesk.example/en/articles/79533-problems-login-into-my-app",
            shadowOf(web).lastLoadedUrl
        )
    }

    @Test
    fun offlineRegistrationShowsTheMessageDialogAndStays() {
        val b = startRegistration()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Empty network capabilities for the active network make the app see no connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val before = server.lastRequestId()

        send(b, "12345678")

        // This waits for a dialog rather than a destination, because the screen must not change.
        waitUntil("message dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().requireViewById<TextView>(android.R.id.message)
        assertEquals(string(R.string.webapp_error_message_label), message.text.toString())
        assertTrue(at(R.id.registrationScreen))
        // The view model has left its waiting state even though nothing was sent.
        assertFalse(b.viewModel.isWaitingForResult)
        // No request reached the server while offline.
        assertEquals(before, server.lastRequestId())
    }

    /** The w600dp layouts have their own bindings: e-mail registration on them reaches the apps list. */
    @Test
    @Config(qualifiers = "w800dp-h1000dp")
    fun wideLayoutsRegisterAndVerify() {
        // With the wide qualifiers, e-mail registration still reaches verification with the e-mail
        // text.
        val v = toVerification("mads.berg@mail.example", email = true)
        assertEquals(string(R.string.verification_email_explanation_label), v.textDescription.text.toString())

        // The server's latest code is the one issued for this registration.
        typeCode(v, server.lastCode())

        waitUntil("apps list") { at(R.id.appsListScreen) }
    }
}
