/*
 * Starts MainActivity with one stored app through the WebScreen helper and checks what the web
 * container does once its link check has answered. The checks cover the page it loads, where links
 * go, the file chooser, deep links, back handling and the methods of the page's AndroidBridge
 * object. WebScreen registers the app, runs an optional hook, builds the activity and runs the
 * looper until the link check has produced a URL or navigation has left the web container. Its
 * accessors read the current fragment and shadows on each call. Bridge calls go through fromPage
 * on their own thread, so tests that expect UI changes follow them with settle. Download tests
 * serve a file from a local HTTP server and read the saved copy back through the MediaStore
 * provider.
 */
package com.telverel.webcontainer

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.NotificationCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import com.sun.net.httpserver.HttpServer
import com.telverel.HostedTest
import com.telverel.runLooperUntil
import com.telverel.MainActivity
import com.telverel.app.R
import com.telverel.core.data.ONE_APP
import com.telverel.core.data.REFUSED_LINK
import com.telverel.core.data.appsOf
import com.telverel.databinding.WebContainerBinding
import java.net.InetAddress
import java.net.InetSocketAddress
import mediastore.MediaStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import playservices.PlayServicesStandIn

/**
 * The one app the stand-in lists for [phone] stored as verification stores it, then [beforeStart],
 * then MainActivity started (with [intent]) and run until the web container's link check has answered.
 */
private class WebScreen(test: HostedTest, phone: String = ONE_APP, intent: Intent? = null, beforeStart: () -> Unit = {}) {
    // This is assigned once in init; the other accessors all read through it.
    val activity: MainActivity

    init {
        // The app is registered before the activity exists, so the activity starts with an app
        // stored.
        test.container.appsList.registerApp(test.appsOf(phone).single())
        // The hook runs before the activity is built, so a test can change conditions such as
        // connectivity first.
        beforeStart()
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The wait ends either when navigation has left the web container, as after a refusal or
        // when offline, or when the view model has a URL. A timeout falls through to the test's
        // own asserts.
        settle { destination != "webContainerScreen" || fragment.viewModel.url != null }
        started.clearNextStartedActivities() // the notification permission request of a ready page
    }

    val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    val navController get() = navHost.navController
    // The resource entry name lets tests compare with strings such as registrationScreen. It
    // throws when there is no current destination.
    val destination: String get() = activity.resources.getResourceEntryName(navController.currentDestination!!.id)
    // The cast fails unless the current screen is the web container, so this is only usable while
    // it is shown.
    val fragment get() = navHost.childFragmentManager.primaryNavigationFragment as WebContainerFragment
    val webView get() = shadowOf(fragment.binding.webView)
    // The cast throws when no dialog has been shown yet.
    val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog
    val started get() = shadowOf(activity)

    /** Calls the "AndroidBridge" object as the page does: on a thread of its own, not the main one. */
    fun fromPage(call: WebContainerViewModel.JavaScriptBridge.() -> Unit) {
        val bridge = webView.getJavascriptInterface("AndroidBridge") as WebContainerViewModel.JavaScriptBridge
        var failure: Throwable? = null
        // The throwable is caught inside the thread and rethrown on the test thread below, because
        // an exception left uncaught on another thread would not fail the test. join waits at most
        // 5 s.
        Thread({ try { bridge.call() } catch (t: Throwable) { failure = t } }, "JavaBridge").apply { start(); join(5_000) }
        failure?.let { throw it }
    }

    /** Runs the main looper in short steps, at most [seconds] long, until [done]. */
    fun settle(seconds: Long = 5, done: () -> Boolean) {
        // The result is dropped; callers assert afterwards.
        runLooperUntil(seconds, done)
    }

    fun text(dialog: AlertDialog, id: Int) = dialog.findViewById<TextView>(id)?.text?.toString()
}

/** The page after its link check, links, the file chooser, deep links. */
class WebContainerTest : HostedTest() {

    @Test
    fun storedAppsPageLoadsItsUrlWithItsCookieAndColoursAfterTheLinkCheck() {
        val screen = WebScreen(this)

        // The page is loaded as data with a base URL, and that data redirects through
        // window.location.replace.
        val page = screen.webView.lastLoadDataWithBaseURL
        assertEquals("https://nordhavn-dental.example", page.baseUrl)
        assertTrue(page.data.contains("window.location.replace('https://nordhavn-dental.example/nordhavn-dental/50017')"))
        // The session cookie is present for the page's base URL.
        assertTrue(CookieManager.getInstance().getCookie(page.baseUrl).contains("tv_session=c2a9f1e07b4d4c2f9a1d6e3b5f8a0c71"))
        // The title bar takes the app's colour. 0xFF0B5FA5 is a Long in Kotlin, so toInt gives the
        // signed ARGB int that ColorDrawable reports.
        assertEquals(0xFF0B5FA5.toInt(), (screen.activity.requireViewById<View>(R.id.web_title_text).background as ColorDrawable).color)
    }

    @Test
    fun refusedLinkCheckClearsTheRegistrationAndReturnsToRegistration() {
        // For REFUSED_LINK the link check fails, so the stored app is removed and navigation
        // returns to registration.
        val screen = WebScreen(this, REFUSED_LINK)

        assertEquals("registrationScreen", screen.destination)
        assertNull(container.appsList.telverelApp)
    }

    @Test
    fun offlineShowsTheErrorScreenWithItsButtonsAndKeepsTheRegistration() {
        // Connectivity is cut inside the hook, so the activity starts offline.
        val screen = WebScreen(this) {
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        }

        assertEquals("errorScreen", screen.destination)
        assertEquals(app.getString(R.string.webapp_error_message_label), screen.activity.requireViewById<TextView>(R.id.text_error_message).text.toString())
        assertTrue(screen.activity.requireViewById<View>(R.id.button_error_back).isShown)
        assertTrue(screen.activity.requireViewById<View>(R.id.button_error_sign_out).isShown)
        // Unlike a refused link, being offline keeps the stored app.
        assertNotNull(container.appsList.telverelApp)
    }

    @Suppress("DEPRECATION")
    @Test
    fun telMailtoAndExternalLinksGoToOtherAppsWhileSameSiteLinksLoad() {
        val screen = WebScreen(this)
        val client = screen.webView.webViewClient
        // true means the WebView does not load the link itself; the intent started instead is
        // returned.
        fun open(link: String): Intent {
            assertTrue(link, client.shouldOverrideUrlLoading(screen.fragment.binding.webView, link))
            return screen.started.nextStartedActivity
        }

        val dial = open("tel:+45 12 34 56 78")
        // The spaces of the dialled number are removed.
        assertEquals(Intent.ACTION_DIAL to "tel:+4512345678", dial.action to dial.dataString)
        // The mail link is wrapped: the started intent carries an ACTION_SEND intent in
        // EXTRA_INTENT.
        val mail = open("mailto:desk@nordhavn-dental.example").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("desk@nordhavn-dental.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val external = open("https://elsewhere.example/page")
        assertEquals(Intent.ACTION_VIEW to "https://elsewhere.example/page", external.action to external.dataString)
        // External links open in a custom tab, as the session extra shows.
        assertTrue(external.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        // A link on another host under the app's own site returns false, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(screen.fragment.binding.webView, "https://app.nordhavn-dental.example/x"))
        assertNull(screen.started.nextStartedActivity)
    }

    /**
     * Opens the chooser with params that allow several files and one accept type, and returns
     * onShowFileChooser's result.
     */
    private fun choose(screen: WebScreen, type: String, received: (Array<Uri>?) -> Unit) =
        screen.webView.webChromeClient.onShowFileChooser(screen.fragment.binding.webView, ValueCallback(received),
            object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN_MULTIPLE
                override fun getAcceptTypes() = arrayOf(type)
                override fun isCaptureEnabled() = false
                override fun getTitle(): CharSequence? = null
                override fun getFilenameHint(): String? = null
                override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType(type)
            })

    /** The photo is taken into the app's own files when no external storage can be had. */
    @Test
    fun imageChooserOffersPhotoVideoAndGalleryAndThePhotoTakenReachesThePage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = WebScreen(this)
        var received: List<Uri>? = null

        // true means the chromium client has taken the callback.
        assertTrue(choose(screen, "image/*") { received = it?.toList() })
        screen.settle(1) { ShadowDialog.getLatestDialog() != null }

        val list = screen.dialog.listView
        val items = list.adapter.let { adapter -> (0 until adapter.count).map { adapter.getItem(it).toString() } }
        // The menu order is photo, video, gallery, so item 0 is the photo.
        assertEquals(listOf(R.string.menu_option_take_photo, R.string.menu_option_take_video, R.string.menu_option_gallery).map(app::getString), items)

        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        screen.settle(1) { screen.started.peekNextStartedActivityForResult() != null }
        val camera = screen.started.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // There is no data intent: the callback receives the EXTRA_OUTPUT uri that the camera
        // intent carried.
        screen.started.receiveResult(camera, Activity.RESULT_OK, null)
        screen.settle(1) { received != null }
        assertEquals(listOf(photo), received)
    }

    @Test
    fun documentChosenInThePickerReachesThePagesCallback() {
        val screen = WebScreen(this)
        var received: List<Uri>? = null

        // For this type no menu is awaited; the picker itself is started.
        choose(screen, "application/pdf") { received = it?.toList() }
        screen.settle(1) { screen.started.peekNextStartedActivityForResult() != null }
        val picker = screen.started.nextStartedActivityForResult
        val document = Uri.parse("content://com.android.providers.downloads.documents/document/7")
        // The picker's result carries the chosen document as the intent's data.
        screen.started.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(document))
        screen.settle(1) { received != null }

        // The accept type is passed on to the picker as EXTRA_MIME_TYPES.
        assertArrayEquals(arrayOf("application/pdf"), picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        assertEquals(listOf(document), received)
    }

    @Test
    fun deepLinkToTheStoredAppIsLoaded() {
        val link = "nordhavn-dental.example/nordhavn-dental/50017?conversationId=9"
        // The part after redirect/ in the app's scheme is loaded with https prefixed.
        val screen = WebScreen(this, intent = Intent(Intent.ACTION_VIEW, Uri.parse("com.telverel.app:/redirect/$link")))

        assertEquals("webContainerScreen", screen.destination)
        assertTrue(screen.webView.lastLoadDataWithBaseURL.data.contains("window.location.replace('https://$link')"))
    }

    @Test
    fun identityProviderRedirectLinkLoadsWithoutACheck() {
        val link = "nordhavn-dental.example/api/v1/identityProvider/app/redirect?code=4f1c"
        // This link has the same form and is loaded even though its path skips the link check.
        val screen = WebScreen(this, intent = Intent(Intent.ACTION_VIEW, Uri.parse("com.telverel.app:/redirect/$link")))

        assertEquals("webContainerScreen", screen.destination)
        assertTrue(screen.webView.lastLoadDataWithBaseURL.data.contains("window.location.replace('https://$link')"))
    }

    @Test
    fun badDeepLinkIsShownAsADialogAndClearsTheRegistration() {
        val link = Uri.parse("com.telverel.app:/redirect/nordhavn-dental.example/nordhavn-dental/1")
        val screen = WebScreen(this, intent = Intent(Intent.ACTION_VIEW, link))
        // The dialog is looked up by the tag "dialog" and is null until the fragment is added and
        // its dialog made.
        fun dialog() = (screen.activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?)?.dialog as AlertDialog?
        screen.settle { dialog() != null }

        assertTrue(dialog()!!.isShowing)
        // MainActivity's check and the web container's run at once: when the latter has cleared the
        // registration first, MainActivity's check fails for want of a stored app.
        val messages = setOf("No link nordhavn-dental/1", app.getString(R.string.verification_error_label))
        assertTrue(screen.text(dialog()!!, android.R.id.message) in messages)
        assertEquals("registrationScreen", screen.destination)
        assertNull(container.prefs.telverelApp)
    }

    @Test
    fun backGoesThroughThePagesHistoryThenToTheHomeUrl() {
        val screen = WebScreen(this)
        val back = screen.activity.onBackPressedDispatcher

        // With page history present, back calls goBack on the WebView once.
        screen.webView.setCanGoBack(true)
        back.onBackPressed()
        assertEquals(1, screen.webView.goBackInvocations)

        screen.webView.setCanGoBack(false)
        // The load is recorded as the shadow's lastLoadedUrl. Back without history then replaces
        // it with the app's home URL.
        screen.fragment.binding.webView.loadUrl("https://nordhavn-dental.example/nordhavn-dental/50017/bookings")
        back.onBackPressed()
        assertEquals("https://nordhavn-dental.example/nordhavn-dental/50017", screen.webView.lastLoadedUrl)
        // Back at the root of the history stays on the web container.
        assertEquals("webContainerScreen", screen.destination)
    }

    /** A full binding pass that runs before the screen has set its view model binds nothing. */
    @Test
    fun webScreenBindingWithoutAViewModelLoadsNothing() {
        // The binding is inflated apart from the screen, with no view model set; WebScreen only
        // supplies the activity as the context.
        val binding = DataBindingUtil.inflate<WebContainerBinding>(LayoutInflater.from(WebScreen(this).activity), R.layout.web_screen, null, false)

        binding.executePendingBindings()

        // null shows that no data was loaded.
        assertNull(shadowOf(binding.webView).lastLoadDataWithBaseURL)
    }
}

/** Each method of the "AndroidBridge" object, called as the page calls it. */
class JavaScriptBridgeTest : HostedTest() {

    @Test
    fun statusBarContentFollowsThePage() {
        val screen = WebScreen(this)
        // The controller is read from the activity window after each call.
        val bars = WindowInsetsControllerCompat(screen.activity.window, screen.activity.window.decorView)

        // Dark content means a light status bar appearance in WindowInsetsControllerCompat's
        // terms, so the flag reads true.
        screen.fromPage { setStatusBarDarkContent() }
        screen.settle(1) { bars.isAppearanceLightStatusBars }
        assertTrue(bars.isAppearanceLightStatusBars)
        screen.fromPage { setStatusBarLightContent() }
        screen.settle(1) { !bars.isAppearanceLightStatusBars }
        assertFalse(bars.isAppearanceLightStatusBars)
    }

    @Test
    fun acknowledgmentsOpenTheInfoScreenWithTheLicenses() {
        val screen = WebScreen(this)
        // The newest child fragment is taken. The result is null until its WebView has loaded
        // data.
        fun shown() = screen.navHost.childFragmentManager.fragments.last().view?.findViewById<WebView>(R.id.web_info)
            ?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }

        screen.fromPage { showAcknowledgments() }
        screen.settle(2) { shown() != null }

        assertEquals("infoScreen", screen.destination)
        // The shown data equals the text of licenses.html from the assets.
        assertEquals(app.assets.open("licenses.html").bufferedReader().use { it.readText() }, shown())
    }

    @Test
    fun notificationNumberZeroClearsTheNotifications() {
        val screen = WebScreen(this)
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        // A notification is posted directly first, so there is something to clear.
        notifications.notify(7, NotificationCompat.Builder(app, app.getString(R.string.notification_channel_id)).setSmallIcon(android.R.drawable.ic_dialog_info).build())
        assertEquals(1, shadowOf(notifications).allNotifications.size)

        // No settle is needed: the clearing has happened by the time fromPage's thread has joined.
        screen.fromPage { notificationNumber("{\"notificationNumber\":0}") }

        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }

    @Test
    fun pushStatusIsPostedIntoThePage() {
        val screen = WebScreen(this)

        screen.fromPage { sendPushStatus() }
        // The status comes back through evaluateJavascript, as a postMessage to the page's own
        // origin.
        val status = "window.postMessage('push:status:enabled', location.origin);"
        screen.settle(2) { screen.webView.lastEvaluatedJavascript == status }

        assertEquals(status, screen.webView.lastEvaluatedJavascript)
    }

    @Test
    fun pushTokenIsPostedIntoThePage() {
        val screen = WebScreen(this)

        screen.fromPage { sendPushToken() }
        // The token from PlayServicesStandIn is posted in the same form.
        val token = "window.postMessage('push:token:${PlayServicesStandIn.TOKEN}', location.origin);"
        screen.settle(5) { screen.webView.lastEvaluatedJavascript == token }

        assertEquals(token, screen.webView.lastEvaluatedJavascript)
    }

    @Test
    fun nativeAlertShowsThePagesTitleAndMessage() {
        val screen = WebScreen(this)

        screen.fromPage { nativeAlert("{\"title\":\"Opening hours\",\"message\":\"Closed on Friday\"}") }
        screen.settle(1) { ShadowDialog.getLatestDialog() != null }

        assertTrue(screen.dialog.isShowing)
        assertEquals("Opening hours", screen.text(screen.dialog, androidx.appcompat.R.id.alertTitle))
        assertEquals("Closed on Friday", screen.text(screen.dialog, android.R.id.message))
    }

    @Test
    fun badNativeAlertPayloadShowsTheGenericError() {
        val screen = WebScreen(this)

        // Malformed JSON gives the generic error dialog rather than an exception, which fromPage
        // would rethrow.
        screen.fromPage { nativeAlert("{not json") }
        screen.settle(1) { ShadowDialog.getLatestDialog() != null }

        assertEquals(app.getString(R.string.alert_generic_error_title), screen.text(screen.dialog, androidx.appcompat.R.id.alertTitle))
        assertEquals(app.getString(R.string.alert_generic_error_message), screen.text(screen.dialog, android.R.id.message))
    }

    /** Serves [body] on this machine while [download] asks for its URL; the viewer intent that follows. */
    private fun downloaded(body: ByteArray, download: (WebScreen, String) -> Unit): Intent {
        // This registration makes files saved through MediaStore land in a provider the test can
        // read back.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // Port 0 lets the system pick a free port, which is read back from address below.
        val files = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        files.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        files.start()
        // finally stops the server even when the screen or the wait fails.
        try {
            val screen = WebScreen(this)

            download(screen, "http://${files.address.hostString}:${files.address.port}/files/hours.pdf")
            var chooser: Intent? = null
            // The first activity started after the download is the chooser, and the viewer intent
            // sits in its EXTRA_INTENT.
            screen.settle { screen.started.nextStartedActivity?.also { chooser = it } != null }
            return chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        } finally {
            files.stop(0)
        }
    }

    @Test
    fun downloadIsSavedThroughMediaStoreAndOpensInAViewer() {
        val body = "%PDF-1.4 opening hours".toByteArray()
        // The bridge's downloadFile takes JSON with a url field.
        val viewer = downloaded(body) { screen, url -> screen.fromPage { downloadFile("{\"url\":\"$url\"}") } }

        assertEquals(Intent.ACTION_VIEW to "application/pdf", viewer.action to viewer.type)
        // The viewer opens the MediaStore copy, whose bytes must match what was served.
        assertEquals(MediaStore.AUTHORITY, viewer.data!!.authority)
        assertArrayEquals(body, app.contentResolver.openInputStream(viewer.data!!)!!.use { it.readBytes() })
    }

    /** A download the WebView starts keeps the file name of the server's content disposition. */
    @Test
    fun pagesDownloadIsSavedUnderTheContentDispositionsFileName() {
        val viewer = downloaded("%PDF-1.4".toByteArray()) { screen, url ->
            screen.webView.downloadListener.onDownloadStart(url, "", "attachment; filename=\"opening-hours.pdf\"", "application/pdf", 8)
        }

        // The DISPLAY_NAME of the saved row is the name taken from the content disposition.
        val name = app.contentResolver.query(viewer.data!!, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        assertEquals("opening-hours.pdf", name)
    }

    @Test
    fun signOutConfirmedClearsTheRegistrationAndGoesToRegistration() {
        val screen = WebScreen(this)

        // Sign-out asks first; nothing is cleared until the positive button is pressed.
        screen.fromPage { signOut("{}") }
        screen.settle(1) { ShadowDialog.getLatestDialog() != null }
        assertEquals(app.getString(R.string.web_sign_out_message), screen.text(screen.dialog, android.R.id.message))
        screen.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        screen.settle(2) { screen.destination == "registrationScreen" }

        assertEquals("registrationScreen", screen.destination)
        assertNull(container.appsList.telverelApp)
    }

    @Test
    fun hideLoadingViewHidesTheSpinnerAndSendsTheInsets() {
        val screen = WebScreen(this)
        // The spinner is taken as the last child of the WebView's parent.
        val spinner = screen.fragment.binding.webView.parent.let { (it as ViewGroup).getChildAt(it.childCount - 1) }
        assertTrue(spinner.isShown)

        screen.fromPage { hideLoadingView() }
        screen.settle(3) { !spinner.isShown }

        assertFalse(spinner.isShown)
        // Hiding the spinner also posts the bottom inset to the page; its value is not checked.
        assertTrue(screen.webView.lastEvaluatedJavascript.startsWith("window.postMessage('app:bottomInset:"))
    }

    /** The page calls the bridge on a thread of its own, so the error dialog must be shown on the main one. */
    @Test
    fun badDownloadPayloadShowsTheGenericError() {
        val screen = WebScreen(this)

        // fromPage rethrows anything thrown on the bridge thread, so passing here also shows
        // nothing was thrown there.
        screen.fromPage { downloadFile("{not json") }
        screen.settle(1) { ShadowDialog.getLatestDialog() != null }

        assertEquals(app.getString(R.string.alert_generic_error_message), screen.text(screen.dialog, android.R.id.message))
    }
}
