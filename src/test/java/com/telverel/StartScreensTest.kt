package com.telverel

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.telverel.app.R
import com.telverel.core.data.ONE_APP
import com.telverel.core.data.appsOf
import com.telverel.core.data.idleUntil
import com.telverel.info.InfoFragment
import com.telverel.registration.ErrorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The start with no stored app, and the error and info screens reached from registration. */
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

    private fun infoWebView(): WebView {
        idleUntil { host.childFragmentManager.fragments.any { it is InfoFragment && it.view != null } }
        return host.childFragmentManager.fragments.filterIsInstance<InfoFragment>().single()
            .requireView().findViewById<WebView>(R.id.web_info)!!
    }

    @Test
    fun launchWithNoStoredAppReachesRegistration() {
        launch()
        assertEquals(R.id.registrationScreen, nav.currentDestination?.id)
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

    @Test
    fun helpDeskLinkShowsItsUrlOnTheInfoScreen() {
        launch()
        val link = ArrayList<View>()
        screen!!.requireView().findViewsWithText(
            link, app.getString(R.string.onboarding_registration_help_desk_link), View.FIND_VIEWS_WITH_TEXT
        )
        link.single().performClick()

        val webView = infoWebView()
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("https://helpdesk.example/en/articles/79533-problems-login-into-my-app", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun infoScreenWithHtmlLoadsTheHtml() {
        launch()
        nav.navigate(R.id.infoScreen, bundleOf("url" to null, "contents" to "<h1>Licenses</h1>"))

        val webView = infoWebView()
        idleUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        assertEquals("<h1>Licenses</h1>", shadowOf(webView).lastLoadDataWithBaseURL.data)
        assertEquals("text/html", shadowOf(webView).lastLoadDataWithBaseURL.mimeType)
        assertNull(shadowOf(webView).lastLoadedUrl)
    }
}
