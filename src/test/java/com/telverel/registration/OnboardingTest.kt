package com.telverel.registration

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.mvvm.ViewModelFragment
import com.telverel.HostedTest
import com.telverel.runLooperUntil
import com.telverel.MainActivity
import com.telverel.app.R
import com.telverel.databinding.PhoneRegistrationBinding
import com.telverel.databinding.VerificationBinding
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The steps the registration, verification and apps-list tests share: MainActivity started as a
 * user starts it, bounded waits on the main looper for the backend stand-in's answers, a number
 * or address registered, a code typed.
 */
abstract class OnboardingTest : HostedTest() {
    private lateinit var activity: MainActivity

    protected val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    protected val nav: NavController get() = navHost.navController
    protected val screen: Fragment? get() = navHost.childFragmentManager.primaryNavigationFragment

    /** The current destination is [id] and its view is made. */
    protected fun at(id: Int) = nav.currentDestination?.id == id && screen?.view != null

    @Suppress("UNCHECKED_CAST")
    protected fun <B> binding(): B = (screen as ViewModelFragment<*, *>).binding as B

    protected fun string(id: Int): String = app.getString(id)

    /** Runs the main looper for 50 ms of its clock. */
    protected fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Idles the main looper until [done], for at most 20 s of wall time (the stand-in answers on its own threads). */
    protected fun waitUntil(what: String, done: () -> Boolean) {
        check(runLooperUntil(20, done)) { "timed out waiting for $what" }
    }

    /** MainActivity started; with no stored app it leads to registration. */
    protected fun startRegistration(): PhoneRegistrationBinding {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("registration") { at(R.id.registrationScreen) }
        return binding()
    }

    /** Types [input] (a Danish local number, or with [email] an e-mail address) and presses send. */
    protected fun send(b: PhoneRegistrationBinding, input: String, email: Boolean = false) {
        if (email) {
            b.btnEmail.performClick()
            idle()
            b.textInput.setText(input)
        } else {
            b.countryPicker.setCountryForPhoneCode(45)
            idle()
            b.phoneInput.setText(input)
        }
        idle()
        b.sendButton.performClick()
    }

    protected fun toVerification(input: String, email: Boolean = false): VerificationBinding {
        send(startRegistration(), input, email)
        waitUntil("verification") { at(R.id.verificationScreen) }
        return binding()
    }

    protected fun typeCode(v: VerificationBinding, code: String) {
        v.codeTextView.setText(code)
        idle()
    }

    protected fun wrong(code: String) = if (code == "0000") "1111" else "0000"
}
