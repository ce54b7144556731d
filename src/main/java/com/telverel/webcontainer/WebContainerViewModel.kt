/*
 * Runs a web container screen and supplies its dependencies from the registered AppContainer
 * module. On activation it checks the app's link and exposes bindable state to a WebContainerView:
 * URL, colors, progress and keyboard padding. The web page calls back through JavaScriptBridge,
 * which parses JSON payloads and posts most view calls to the main dispatcher. Sign-out requests
 * travel through the logoutEvents flow to SignOutCollector, which asks the view to confirm.
 * Keyboard heights pass through Debouncer before becoming padding, and the download manager is
 * detached from the view on activate and attached again on deactivate.
 */
package com.telverel.webcontainer

import android.content.Context
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.MutableLiveData
import com.telverel.appslist.TelverelAppsRepository
import com.telverel.core.data.WebDownloadManager
import com.telverel.core.data.model.TelverelApp
import com.telverel.core.data.model.AlertPayload
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.DownloadPayload
import com.telverel.core.data.model.NotificationNumberPayload
import com.telverel.core.di.AppContainer
import com.telverel.core.di.ModuleNotFoundException
import com.telverel.core.di.Registry
import com.telverel.core.firebase.push.fetchPushToken
import com.telverel.core.logging.Logger
import com.telverel.core.ui.TelverelViewModel
import com.telverel.registration.RegistrationRepository
import com.google.gson.Gson
import injection.inject
import injection.required
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Every view call goes through the nullable view, so calls made while no view is bound are
 * skipped.
 */
class WebContainerViewModel :
    TelverelViewModel<WebContainerViewModel.WebContainerView>() {

    interface WebContainerView : TelverelViewModel.TelverelViewCallbacks {

        fun updatePushStatus(isEnabled: Boolean)

        fun onPushToken(pushToken: String?)

        fun showNativeAlert(title: String?, message: String?)

        fun navigateToLogin()

        fun showAcknowledgments2()

        fun showReady(completion: () -> Unit)

        fun showGenericError()

        fun showDownloadSuccess(remoteUri: Uri, localUri: Uri, mimeType: String?)

        fun showDownloadFailure(remoteUri: Uri, error: Throwable)

        /**
         * The callback receives whether permission was granted and is forwarded unchanged from the
         * download handler.
         */
        fun requestDownloadPermission(onPermissionChanged: (Boolean) -> Unit)

        fun detachDownloadManager(manager: WebDownloadManager)

        fun attachDownloadManager(manager: WebDownloadManager)

        fun showSetupError(error: CallResult.Error)

        fun showOfflineError(offlineError: CallResult.Error)

        fun refreshKeyboardPadding()

        fun showLoading(viewId: String)

        fun onMessageRequested(commandMessage: String)

        fun applyDarkStatusBars()

        fun applyLightStatusBars()

        fun confirmSignOut(action: SignOutAction)
    }

    /**
     * Holds the latest keyboard height and the job waiting to deliver it. The callback reads the
     * height after the delay, so a height written during the wait replaces the earlier one.
     */
    class Debouncer(
        val scope: CoroutineScope,
        private val callback: (Int) -> Unit,
    ) {

        var height: Int = 0

        /**
         * Cleared under this object's lock once the delay ends, so a non-null value means a
         * delivery is still waiting.
         */
        var job: Job? = null

        private var generation: Int = 0

        private val delayMillis: Long = 100L

        /** Waits out the delay, then hands the latest height on; a later height starts a new job. */
        suspend fun dispatchHeight() {
            delay(delayMillis)
            synchronized(this) { job = null }
            callback(height)
        }
    }

    private val telverelAppsRepository: TelverelAppsRepository by required { appsList }

    val registrationRepository: RegistrationRepository by required {
        RegistrationRepository(api, session, prefs)
    }

    val webRepository: WebRepository by required { webContainer }

    private val webDownloadManager: WebDownloadManager by required { webDownloadManager }

    private val applicationContext: Context by required { appContext }

    /**
     * Keyboard heights end up in applyKeyboardPadding after the 100 ms delay.
     */
    val debouncer: Debouncer = Debouncer(
        scope = this,
        callback = ::applyKeyboardPadding,
    )

    val javaScriptBridge: JavaScriptBridge = JavaScriptBridge()

    /**
     * False until the page calls hideLoadingView, which sets it on the main dispatcher.
     */
    val pageReady: MutableLiveData<Boolean> = MutableLiveData(false)
    var progress: Int by bindable(0, 17)

    var isBottomOverlayVisible: Boolean by bindable(false, 6)
    var telverelBGColor: String? by bindable<String?>("", 2)
    var telverelFGColor: String? by bindable<String?>("", 3)

    /**
     * Set only when link verification in activate succeeds, and then to the app's own link even if
     * a notification URL was verified.
     */
    var url: String? by bindable<String?>(null, 34, 12)
    /**
     * Holds the verified notification URL during setup, or null when the app link is used.
     */
    var notificationUrl: String? by bindable<String?>(null, 24)

    /**
     * True from startDownload until the download handler reports success or failure.
     */
    var isDownloadingFile: Boolean by bindable(false)

    var keyboardBottomPadding: Int by bindable(0, 22)
    /**
     * Cancelled and cleared once the page reports it has loaded.
     */
    var sessionJob: Job? = null

    var telverelApp: TelverelApp? = null

    /**
     * Handed to the view by the next hideLoadingView call.
     */
    var pendingMessage: String? = null

    /**
     * Injection must finish before any required delegate above is read. A missing or wrongly typed
     * AppContainer module stops construction with ModuleNotFoundException.
     */
    init {
        val moduleClass = AppContainer::class
        val module = Registry.modules[moduleClass]
        if (module !is AppContainer) {
            throw ModuleNotFoundException("Module of type ${moduleClass.java.simpleName} not found")
        }
        inject(module)

        // Collects sign-out requests for the life of this scope.
        launch {
            javaScriptBridge.logoutEvents.collect(SignOutCollector(this@WebContainerViewModel))
        }
    }

    // Runs the block on the main dispatcher within this view model's scope
    private fun onMain(block: CoroutineScope.() -> Unit) {
        launch(Dispatchers.Main) {
            block()
        }
    }

    override fun activate() {
        super.activate()

        // Paired with the attach in deactivate, so only one side holds the download manager at a
        // time.
        view?.detachDownloadManager(webDownloadManager)

        telverelApp = telverelAppsRepository.telverelApp

        val telverelApp = telverelApp
        // With no app there is nothing to load, so registration is cleared and the user goes to
        // login before any verification starts.
        if (telverelApp == null) {
            Logger.info(this, "session invalidated")
            Timber.i("Invalidating session and logging out")
            registrationRepository.clearRegistration()
            view?.navigateToLogin()

            return
        }

        telverelApp.bgColor?.let { bgColor ->
            telverelBGColor = bgColor
        }

        telverelApp.fgColor?.let { fgColor ->
            telverelFGColor = fgColor
        }

        // A pending notification URL takes priority over the app link. It is cleared only on
        // success, so after a failure the next activate verifies it again.
        launchCall({
            val pendingNotificationUrl = webRepository.pendingNotificationUrl
            if (pendingNotificationUrl == null) {
                notificationUrl = null
                webRepository.verifyLink(telverelApp.domainWithLink())
            } else {
                notificationUrl = pendingNotificationUrl
                webRepository.verifyLink(pendingNotificationUrl)
            }
        }) { result ->
            when (result) {
                is CallResult.Error.NetworkError.OfflineError -> {
                    // OfflineError is itself a CallResult.Error, so this branch must come first;
                    // otherwise an offline device would be logged out instead of shown the offline
                    // error.
                    Timber.d("Offline: $result")
                    view?.showOfflineError(result)
                }

                is CallResult.Error -> {
                    // Any other error also clears registration, so the user has to sign in again.
                    Timber.d("Error setting up web view $result, invalidating session")
                    view?.showSetupError(result)
                    Timber.i("Invalidating session and logging out")
                    registrationRepository.clearRegistration()
                    view?.navigateToLogin()
                }

                else -> {
                    webRepository.pendingNotificationUrl = null
                    url = telverelApp.domainWithLink()
                    Timber.i("Setup completed: Url: $url | NotificationUrl: $notificationUrl")
                    view?.showReady { Timber.d("Push permissions handled") }
                }
            }
        }
    }

    override fun deactivate() {
        super.deactivate()

        view?.attachDownloadManager(webDownloadManager)
    }

    private fun applyKeyboardPadding(keyboardHeight: Int) {
        // A zero height means the keyboard is hidden and gives zero padding whatever the inset.
        // Otherwise the insets are refreshed and the bottom one is added: a height of 300 with a
        // bottom inset of 48 gives 348.
        val bottomInset = if (keyboardHeight == 0) {
            0
        } else {
            refreshState()
            counterHolder.counterTwo.value ?: 0
        }
        keyboardBottomPadding = bottomInset + keyboardHeight
        view?.refreshKeyboardPadding()
    }

    /** Reads the insets MainActivity last published into this view model's bindable insets. */
    fun refreshState() {
        setTopInset(counterHolder.counterOne.value ?: 0)
        setBottomInset(counterHolder.counterTwo.value ?: 0)
    }

    fun startDownload(url: String, userAgent: String, contentDisposition: String, mimeType: String) {
        // The handler below resets this on either outcome.
        isDownloadingFile = true

        webDownloadManager.requestDownload(
            WebDownloadManager.DownloadFileData(
                url = url,
                userAgent = userAgent,
                contentDisposition = contentDisposition,
                mimeType = mimeType,
            ),
            object : WebDownloadManager.DownloadHandler {
                // Download work runs as a coroutine in this view model's scope.
                override fun onDownloadRequestScope(block: suspend () -> Unit) {
                    launch {
                        block()
                    }
                }

                override fun onDownloadRequestPermissions(onPermissionChanged: (Boolean) -> Unit) {
                    view?.requestDownloadPermission(onPermissionChanged)
                }

                override fun onDownloadSuccess(
                    remoteUri: Uri,
                    localUri: Uri,
                    fileName: String?,
                ) {
                    view?.showDownloadSuccess(remoteUri, localUri, fileName)

                    isDownloadingFile = false
                }

                override fun onDownloadFailed(
                    remoteUri: Uri,
                    error: Throwable,
                ) {
                    view?.showDownloadFailure(remoteUri, error)

                    isDownloadingFile = false
                }
            },
        )
    }

    inner class JavaScriptBridge {

        /**
         * Created with no replay or buffer, so emit waits for the collector started in init, and a
         * value emitted with no subscriber is dropped.
         */
        val logoutEvents = MutableSharedFlow<Boolean>()

        @JavascriptInterface
        fun setStatusBarDarkContent() {
            Timber.i("Dark status bar content requested")

            onMain {
                view?.applyDarkStatusBars()
            }
        }

        @JavascriptInterface
        fun setStatusBarLightContent() {
            Timber.i("Light status bar content requested")

            onMain {
                view?.applyLightStatusBars()
            }
        }

        @JavascriptInterface
        fun showAcknowledgments() {
            Timber.i("Acknowledgments screen requested")

            onMain {
                view?.showAcknowledgments2()
            }
        }

        @JavascriptInterface
        fun notificationNumber(payload: String) {
            Timber.i("Notification number requested: $payload")

            // A missing notificationNumber counts as zero, and zero clears all of this app's
            // notifications; any other count is only logged.
            val notificationNumberPayload = Gson().fromJson(payload, NotificationNumberPayload::class.java)
            val notificationNumber = notificationNumberPayload.notificationNumber ?: 0

            if (notificationNumber == 0) {
                NotificationManagerCompat.from(applicationContext.applicationContext).cancelAll()
            } else {
                Timber.i("Asked to change badge number to $notificationNumber, ignoring on Android")
            }
        }

        @JavascriptInterface
        fun sendPushToken() {
            Timber.i("Push token requested")

            launch {
                val token = fetchPushToken(applicationContext)
                // The token, which may be null, reaches the view once the fetch returns.
                view?.onPushToken(token)
            }
        }

        @JavascriptInterface
        fun sendPushStatus() {
            Timber.i("Push status requested")

            // Reads the system notification setting for this app at the moment of the call.
            val isEnabled = NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()

            view?.updatePushStatus(isEnabled)
        }

        @JavascriptInterface
        fun nativeAlert(payload: String) {
            // Parse errors are caught, so a malformed payload shows a generic error instead of
            // throwing back into the bridge.
            try {
                Timber.i("Native alert requested: $payload")

                val alertPayload = Gson().fromJson(payload, AlertPayload::class.java)

                onMain { view?.showNativeAlert(alertPayload?.title, alertPayload?.message) }
            } catch (throwable: Throwable) {
                Timber.e(throwable, "Native alert request failed")
                onMain { view?.showGenericError() }
            }
        }

        @JavascriptInterface
        fun downloadFile(payload: String) {
            try {
                Timber.i("File download requested from $payload")

                val downloadPayload = Gson().fromJson(payload, DownloadPayload::class.java)

                // Only the URL comes from the payload; user agent, content disposition and MIME
                // type are passed as empty strings.
                startDownload(downloadPayload.url, "", "", "")
            } catch (throwable: Throwable) {
                Timber.e(throwable, "File download request failed")
                onMain { view?.showGenericError() }
            }
        }

        @JavascriptInterface
        fun signOut(payload: String) {
            Logger.info(this@WebContainerViewModel, "sign out requested: $payload")

            // The payload is only logged. emit is a suspend call, so it runs in a launched
            // coroutine.
            launch {
                logoutEvents.emit(true)
            }
        }

        @JavascriptInterface
        fun hideLoadingView() {
            Timber.i("Hide loading view requested")

            onMain {
                // The pending message is delivered at most once, because it is cleared after use.
                pendingMessage?.let { message ->
                    view?.onMessageRequested(message)
                    pendingMessage = null
                }

                pageReady.value = true
            }
            // Progress reaches 100 one second after the call, separately from the main-dispatcher
            // block above.
            launch {
                delay(1_000L)
                progress = 100
            }

            // Any running session job stops once the page reports it has loaded.
            sessionJob?.cancel()
            sessionJob = null
        }
    }

    /**
     * Turns each logout event into a confirmation request. The emitted value is ignored, so every
     * emission, true or false, asks the view.
     */
    private class SignOutCollector(
        private val viewModel: WebContainerViewModel,
    ) : FlowCollector<Boolean> {

        override suspend fun emit(value: Boolean) {
            Timber.i("Requesting sign out")
            viewModel.view?.confirmSignOut(SignOutAction(viewModel))
        }
    }
}
