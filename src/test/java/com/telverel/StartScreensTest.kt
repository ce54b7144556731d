package com.telverel

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.telverel.app.R
import com.telverel.core.data.ONE_APP
import com.telverel.core.data.appsOf
import com.telverel.core.data.idleUntil
import com.telverel.registration.ErrorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

/** The launch, and the error screen reached from registration. */
class StartScreensTest : HostedTest() {
    private lateinit var host: NavHostFragment
    private val nav: NavController get() = host.navController
    private val screen: Fragment? get() = host.childFragmentManager.primaryNavigationFragment

    private fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        idleUntil { nav.currentDestination?.id == R.id.registrationScreen && screen?.view != null }
    }

    /** Navigates to the error screen and waits until it shows message; its view. */
    private fun showError(message: String, showButtons: Boolean): View {
        nav.navigate(R.id.showError, bundleOf("message" to message, "showButtons" to showButtons))
        idleUntil { (screen as? ErrorFragment)?.view?.findViewById<TextView>(R.id.text_error_message)?.text?.toString() == message }
        return screen!!.requireView()
    }

    private fun View.child(id: Int): View = findViewById<View>(id)!!

    /** App's notification channels, and a launch's log entry with its domain, extras and app. */
    @Test
    fun launchCreatesTheChannelsAndLogsWithDomainExtrasAndTheCurrentApp() {
        container.appsList.registerApp(appsOf(ONE_APP).single())
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("com.telverel.app:/redirect/nordhavn-dental.example/nordhavn-dental/7"))

        Robolectric.buildActivity(MainActivity::class.java, link).create()

        val channels = app.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }
        assertEquals(listOf("telverel_notifications", "telverel_silent_notifications"), channels.sorted())
        val entry = ShadowLog.getLogs().single { it.tag == "Datadog" && it.msg.startsWith("Deep link: requested") }.msg
        assertTrue(entry, entry.contains("data={url=https://nordhavn-dental.example/nordhavn-dental/7}"))
        assertTrue(entry, entry.contains("id=101"))
    }

    @Test
    fun errorScreenShowsItsMessageAndItsButtonsOnlyWhenAskedAndNavigatesUp() {
        launch()
        val plain = showError("No buttons here", false)
        assertEquals(View.GONE, plain.child(R.id.button_error_back).visibility)
        assertEquals(View.GONE, plain.child(R.id.button_error_sign_out).visibility)
        nav.popBackStack()

        val full = showError("Something failed", true)
        assertEquals(View.VISIBLE, full.child(R.id.button_error_back).visibility)
        assertEquals(View.VISIBLE, full.child(R.id.button_error_sign_out).visibility)
        full.child(R.id.button_error_back).performClick()
        idleUntil { nav.currentDestination?.id == R.id.registrationScreen }
    }

    @Test
    fun signOutClearsTheRegistrationAndGoesToRegistration() {
        launch()
        // A valid stored app would keep the web container open: only a cleared one leads back.
        container.appsList.registerApp(appsOf(ONE_APP).single())
        container.prefs.pushToken = "push-token"
        container.session.tempTelverelList = appsOf(ONE_APP)

        showError("Signed in elsewhere", true).child(R.id.button_error_sign_out).performClick()
        idleUntil { nav.currentDestination?.id == R.id.registrationScreen && screen?.view != null }

        assertNull(container.prefs.telverelApp)
        assertNull(container.prefs.pushToken)
        assertTrue(container.session.tempTelverelList.isEmpty())
    }
}
