/*
 * Hosts the web app in a WebView and connects it to native features: app and push status messages,
 * downloads, file picking, runtime permissions, fullscreen video and routing of links to other
 * apps. onAttach builds the view model and its observers, onCreate injects the AppContainer module
 * and registers every activity-result launcher, and onViewCreated configures the WebView, its two
 * clients, the JavaScript bridge and the download listener. The fragment shares state with its
 * inner clients: clearHistoryOnLoad is set by showLoading and consumed by onPageFinished, and
 * filePathCallback is stored by the chooser. The view model's pageReady flag decides whether the
 * resume status is sent at once or held as a pending message.
 */
package com.telverel.webcontainer

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.telverel.MainActivity
import com.telverel.app.R
import com.telverel.appslist.TelverelAppsRepository
import com.telverel.core.data.WebDownloadManager
import com.telverel.core.data.model.CallResult
import com.telverel.core.di.AppContainer
import com.telverel.core.di.ModuleNotFoundException
import com.telverel.core.di.Registry
import com.telverel.core.extensions.CommandBuilder
import com.telverel.core.extensions.SystemBarsInsetsListener
import com.telverel.core.extensions.canResolveIntent
import com.telverel.core.extensions.getPackageInfoCompat
import com.telverel.core.extensions.sendMessage
import com.telverel.core.extensions.sendRawMessage
import com.telverel.core.logging.Logger
import com.telverel.core.ui.BaseTelverelFragment
import com.telverel.core.utils.CameraPermissionRequest
import com.telverel.core.utils.CameraPickerAction
import com.telverel.core.utils.CancelCallbackSetter
import com.telverel.core.utils.FileChooserParamsSetter
import com.telverel.core.utils.FilePicker
import com.telverel.core.utils.FilesChosenCallbackSetter
import com.telverel.core.utils.GalleryPermissionRequest
import com.telverel.core.utils.PickerLogConfigurer
import com.telverel.core.utils.BuilderLogConfigurer
import com.telverel.core.utils.LaunchPermissionsLambda
import com.telverel.core.utils.OptionClickListener
import com.telverel.core.utils.PermissionRequester
import com.telverel.core.utils.PermissionsResultCallback
import com.telverel.core.utils.PickerCancelListener
import com.telverel.core.utils.PickerResultHandler
import com.telverel.core.utils.PickerResultCallback
import com.telverel.core.utils.RequestPermissionsLambda
import com.telverel.databinding.WebContainerBinding
import injection.ModuleAware
import injection.inject
import injection.required
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.net.URL

class WebContainerFragment : BaseTelverelFragment<WebContainerViewModel, WebContainerBinding>(),
    WebContainerViewModel.WebContainerView, ModuleAware<AppContainer> {
    /**
     * configureFilePicker copies the page's chooser parameters into the picker builder and
     * attaches chosen and cancel callbacks that hold this fragment. Both branches of
     * ChromeClient.onShowFileChooser call it before any picker or option dialog is shown.
     */
    companion object {
        @JvmStatic
        fun configureFilePicker(
            builder: FilePicker.PickerBuilder,
            params: WebChromeClient.FileChooserParams,
            fragment: WebContainerFragment
        ) {
            FileChooserParamsSetter(builder, params).invoke()
            FilesChosenCallbackSetter(builder, FilesChosenCallback(fragment)).invoke()
            CancelCallbackSetter(builder, CancelCallback(fragment)).invoke()
        }
    }

    /**
     * Set by ChromeClient.onShowFileChooser before a picker opens. The fragment itself is handed
     * to the chosen and cancel callbacks in configureFilePicker.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * showLoading sets this to true, and onPageFinished clears the WebView history while it is set
     * and then resets it. The page loaded by showLoading therefore becomes the first history
     * entry, so back navigation cannot return past it. onResume also resets it to false.
     */
    var clearHistoryOnLoad = false

    /**
     * Resolved from the module injected in onCreate, so it must not be read before that step.
     * handleUrl uses it to find the web app's domain.
     */
    private val telverelAppsRepository: TelverelAppsRepository by required { appsList }

    val permissionRequester = PermissionRequester()
    val fileChooserLauncher = FilePicker()

    override fun onAttach(context: Context) {
        // The factory creates the view model and binds its observers with the fragment as
        // lifecycle owner. pageReady changes go to WebReadyHandler, and counterThree changes go to
        // KeyboardHeightHandler.
        setupViewModel(R.layout.web_screen) {
            val model = WebContainerViewModel()
            val onPageReadyChanged = WebReadyHandler(this, model)
            model.pageReady.observe(this) { onPageReadyChanged(it) }
            val onKeyboardHeightChanged = KeyboardHeightHandler(model)
            model.counterHolder.counterThree.observe(this) { onKeyboardHeightChanged(it) }
            model
        }

        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The module is looked up by class in the global Registry. A missing entry or an entry of
        // another type stops creation with ModuleNotFoundException before anything is injected.
        val moduleClass = AppContainer::class
        val module = Registry.modules[moduleClass]
        if (module !is AppContainer) {
            throw ModuleNotFoundException("Module of type " + moduleClass.java.simpleName + " not found")
        }
        inject(module)

        // registerForActivityResult must be called before the fragment reaches STARTED, so every
        // launcher is registered here rather than when a request is first made. The fragment's own
        // requester and the file picker's requester each get their own launcher.
        permissionRequester.permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), PermissionsResultCallback(0, permissionRequester)::onActivityResult)

        val filePicker = fileChooserLauncher
        Timber.d("Registering with $this")
        val pickerPermissions = filePicker.permissionRequester
        pickerPermissions.permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), PermissionsResultCallback(0, pickerPermissions)::onActivityResult)
        // Each capture or pick contract gets its own launcher, and each launcher reports back to
        // the picker through a result callback created with a fixed index.
        filePicker.photoLauncher = registerForActivityResult(ActivityResultContracts.TakePicture(), PickerResultCallback(filePicker, 0)::onActivityResult)
        filePicker.videoLauncher = registerForActivityResult(ActivityResultContracts.CaptureVideo(), PickerResultHandler(0, filePicker)::onActivityResult)
        filePicker.pickerLauncher = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(), PickerResultCallback(filePicker, 1)::onActivityResult)
        filePicker.mediaLauncher =
            registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments(), PickerResultHandler(1, filePicker)::onActivityResult)
        filePicker.documentLauncher = registerForActivityResult(FilePicker.FileChooserContract(), PickerResultCallback(filePicker, 2)::onActivityResult)
    }

    /**
     * The WebView is destroyed when its view's lifecycle ends, before onDestroyView(), while binding
     * still refers to this view; the decor view drops the ChromeClient's insets listener.
     */
    private fun onViewDestroyed() {
        binding.webView.destroy()
        activity?.window?.let { ViewCompat.setOnApplyWindowInsetsListener(it.decorView, null) }
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // ViewModelFragment's onStop and onDestroyView are final, so this screen's steps for them
        // follow the view's lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) onViewStopped()
            if (event == Lifecycle.Event.ON_DESTROY) onViewDestroyed()
        })

        binding.webView.apply {
            with(settings) {
                // JavaScript window opening and multiple-window support make the WebView call
                // ChromeClient.onCreateWindow for pop-ups, instead of loading them in the same
                // view.
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                allowContentAccess = true
                setSupportMultipleWindows(true)
            }

            webChromeClient = ChromeClient()
            webViewClient = WebClient()

            // The page reaches the bridge through the global name "AndroidBridge", so renaming it
            // breaks every call the page makes into native code.
            addJavascriptInterface(viewModel.javaScriptBridge, "AndroidBridge")

            setDownloadListener(WebDownloadListener(this@WebContainerFragment))
        }
    }

    override fun onPause() {
        Timber.d("Web active state changed to false")
        // The repository is marked inactive before the page is told, so native code stops treating
        // the web view as foreground first.
        viewModel.webRepository.isActive = false

        lifecycleScope.launch {
            // The background status is sent before WebView.onPause within the same coroutine, so
            // it is dispatched while the page's timers are still running.
            binding.webView.sendMessage {
                topic("app")
                event("status")
                value("background")
            }
            withContext(Dispatchers.Main) {
                binding.webView.onPause()
            }
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        Timber.d("Web active state changed to true")
        // The WebView is resumed before the active status is built, so the page can process the
        // message when it arrives.
        viewModel.webRepository.isActive = true

        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                binding.webView.onResume()
            }

            val onResumeMessage = CommandBuilder().apply {
                topic("app")
                event("status")
                value("active")
            }.build()

            // If the page has not reported ready, for example after onViewStopped cleared the
            // flag, the message is parked in pendingMessage. Only one message is held, so a later
            // resume overwrites an earlier undelivered one.
            if (viewModel.pageReady.value == true) {
                binding.webView.sendRawMessage(onResumeMessage, null, null)
            } else {
                // Delivered once the page reports it is ready
                viewModel.pendingMessage = onResumeMessage
            }

            clearHistoryOnLoad = false
        }
    }

    private fun onViewStopped() {
        // Stopping marks the page as not ready, so the next onResume defers its status message
        // until the page signals readiness again.
        viewModel.pageReady.value = false
    }

    override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
        builder.domain = "Web view"
    }

    /**
     * Back handling works in order: step back through WebView history first, and only when there
     * is none, reload the app's home address if the view is not already showing it.
     */
    override fun onPrepare() {
        binding.webView.apply {
            if (canGoBack()) {
                goBack()
                return
            }

            val homeUrl = viewModel.telverelApp?.domainWithLink().orEmpty()

            if (homeUrl != url) {
                showLoading(homeUrl)
            }
        }
    }

    /**
     * An invalid session leaves the web screen for the registration destination with no arguments.
     */
    override fun navigateToLogin() {
        Logger.info(this, "invalid session")
        findNavController()
            .navigate(R.id.showRegistrationScreen, bundleOf(), null)
    }

    override fun updatePushStatus(isEnabled: Boolean) {
        Timber.d("Notifying web view: push enabled: $isEnabled")

        // The push status is sent as a push/status command with "enabled" or "disabled", and its
        // delivery result goes to the dedicated success and error handlers.
        lifecycleScope.launch {
            binding.webView.sendMessage {
                topic("push")
                event("status")
                value(if (isEnabled) "enabled" else "disabled")
                onResult = PushEnabledSuccessLambda
                onError = PushEnabledErrorHandler(this@WebContainerFragment)
            }
        }
    }

    override fun onPushToken(pushToken: String?) {
        Timber.d("Notifying web view: push token")

        // A null token is only logged, and nothing is sent to the page.
        if (pushToken == null) {
            Timber.w("Push token failed, token missing")
            Logger.warn(this, "message failed") {
                addNested("error", PushTokenMissingLog)
            }

            return
        }

        lifecycleScope.launch {
            binding.webView.sendMessage {
                topic("push")
                event("token")
                value(pushToken)
                onResult = PushTokenSuccessLambda
                onError = PushTokenErrorHandler(this@WebContainerFragment)
            }
        }
    }

    /**
     * Waits for the WebView to be enabled before asking the page to recompute its viewport. There
     * are up to five checks, 500 ms apart, and the script is evaluated once at the first enabled
     * check. If the view stays disabled, the loop ends after five delays, about 2500 ms, without
     * evaluating anything.
     */
    override fun refreshKeyboardPadding() {
        lifecycleScope.launch {
            var retryCount = 0

            h@ while (retryCount < 5) {
                if (binding.webView.isEnabled) {
                    binding.webView.evaluateJavascript("viewport()", null)

                    break@h
                }

                delay(500)
                retryCount++
            }
        }
    }

    override fun onMessageRequested(commandMessage: String) {
        Timber.i("Sending message $commandMessage")

        // The command string is sent unchanged. Success is only traced, and a failure is logged as
        // a warning that carries the error.
        lifecycleScope.launch {
            binding.webView.sendRawMessage(
                commandMessage,
                { Timber.d("Message sent") },
                { error ->
                    Timber.e(error, "Message sending failed")
                    Logger.warn(this@WebContainerFragment, "message failed") { putThrowable(null, error) }
                }
            )
        }
    }

    override fun showLoading(homeUrl: String) {
        // The flag makes onPageFinished wipe history once this load completes. A pending
        // notification URL is dropped, so the explicit load takes precedence over it.
        clearHistoryOnLoad = true
        viewModel.notificationUrl = null

        binding.webView.loadUrl(homeUrl)
    }

    /**
     * Besides logging, this navigates to the shared error screen with its buttons enabled.
     */
    override fun showOfflineError(callResult: CallResult.Error) {
        Logger.error(this, "offline") { putCallResult(callResult, null) }

        findNavController()
            .navigate(
                R.id.showError,
                bundleOf(
                    "message" to getString(R.string.webapp_error_message_label),
                    "showButtons" to true
                ),
                null
            )
    }

    override fun showReady(completion: () -> Unit) {
        Timber.d("Requesting push permissions")
        // POST_NOTIFICATIONS is a runtime permission only from API 33. On newer systems,
        // completion runs after the request whatever the user chose, and on older ones it runs at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionRequester.requestPermissions(
                context,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            ) { _, _ -> completion() }
        } else {
            completion.invoke()
        }
    }

    override fun showNativeAlert(
        title: String?,
        message: String?
    ) {
        // A null title or message is left out of the dialog, not shown as empty text.
        AlertDialog.Builder(requireActivity()).apply {
            if (title != null) {
                setTitle(title)
            }
            if (message != null) {
                setMessage(message)
            }
            setPositiveButton(getString(R.string.alert_generic_error_button), null)
        }.create().show()
    }

    override fun showDownloadSuccess(
        remoteUri: Uri,
        localUri: Uri,
        mimeType: String?
    ) {
        val context = context
        // Nothing happens without a context or a MIME type, because the viewer intent needs the
        // type to pick an app.
        if (context != null && mimeType != null) {
            context.grantUriPermission(
                context.packageName,
                localUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            try {
                val replacedUri =
                    Uri.parse(
                        localUri.toString()
                            .trim()
                            .replace("?", "")
                    )

                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // FLAG_GRANT_READ_URI_PERMISSION passes read access for the local URI on to
                    // the app the user picks.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    setDataAndType(replacedUri, mimeType)
                }

                startActivity(Intent.createChooser(intent, ""))

                Logger.info(this, "download completed") { put("url", remoteUri) }
            } catch (fileOpenEx: Exception) {
                Timber.w(fileOpenEx, "Failed opening downloaded file")

                Logger.warn(this, "download failed") {
                    put("url", remoteUri)
                    putThrowable("Failed opening downloaded file", fileOpenEx)
                }
            }
        }
    }

    override fun showDownloadFailure(remoteUri: Uri, error: Throwable) {
        Logger.warn(this, "download failed") {
            put("url", remoteUri)
            putThrowable(null, error)
        }
    }

    override fun attachDownloadManager(manager: WebDownloadManager) {
        // WebDownloadManager is registered on the activity as the receiver for the system
        // download-complete broadcast, so it lives as long as that registration and not as long as
        // the view.
        activity?.registerReceiver(manager, IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"))
    }

    override fun detachDownloadManager(manager: WebDownloadManager) {
        // Any throwable, such as the error raised when the receiver is not registered, is
        // swallowed, so a detach without a matching attach does not crash.
        try {
            activity?.unregisterReceiver(manager)
        } catch (e: Throwable) {
        }
    }

    override fun requestDownloadPermission(callback: (Boolean) -> Unit) {
        // From API 29, downloads go ahead without WRITE_EXTERNAL_STORAGE. Below that, the callback
        // gets true at once when the permission is already held, and otherwise only after a
        // request in which nothing was denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            || context?.let {
                    ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } == PackageManager.PERMISSION_GRANTED
        ) {
            callback(true)
        } else {
            permissionRequester.requestPermissions(
                context,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) { grantedPermissions, deniedPermissions ->
                val allPermissionsGranted = deniedPermissions.isEmpty()
                if (!allPermissionsGranted) {
                    Logger.warn(
                        this@WebContainerFragment,
                        "permissions denied",
                        StoragePermissionsDeniedExtras(grantedPermissions, deniedPermissions)
                    )
                }

                callback(allPermissionsGranted)
            }
        }
    }

    override fun showSetupError(callResult: CallResult.Error) {
        Logger.error(this, "load failed") { putCallResult(callResult, null) }
    }

    override fun showAcknowledgments2() {
        // The licenses page is read from the app's assets. Without a context nothing is read and
        // no navigation happens.
        val licensesText = context?.assets?.open("licenses.html")?.bufferedReader()?.use { reader ->
            reader.readText()
        }

        licensesText?.let {
            // The acknowledgments screen gets the HTML as inline contents with a null URL.
            findNavController()
                .navigate(
                    R.id.showAcknowledgmentsScreen,
                    bundleOf(
                        "url" to null,
                        "contents" to it
                    ),
                    null
                )
        }
    }

    override fun showGenericError() {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.alert_generic_error_title)
            .setMessage(R.string.alert_generic_error_message)
            .setPositiveButton(R.string.alert_generic_error_button, null)
            .create()
            .show()
    }

    /** Dark status bar content: dark icons over a light bar. */
    override fun applyDarkStatusBars() {
        activity?.window?.let { window ->
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        }
    }

    /** Light status bar content: light icons over a dark bar. */
    override fun applyLightStatusBars() {
        activity?.window?.let { window ->
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        }
    }

    override fun confirmSignOut(action: SignOutAction) {
        // Confirmation and the sign-out itself are handled by the shared alert dialog helper,
        // which receives the action to run.
        showAlertDialog(
            getString(R.string.web_sign_out_title),
            getString(R.string.web_sign_out_message),
            getString(R.string.web_sign_out_confirm_button),
            getString(R.string.web_sign_out_cancel_button),
            action
        )
    }

    /**
     * Handles browser-chrome events for the page: pop-up windows, fullscreen video views, file
     * choosers and microphone requests. It keeps the current fullscreen view, its callback and the
     * activity orientation that was in effect before fullscreen, so each can be restored when
     * fullscreen ends.
     */
    inner class ChromeClient : WebChromeClient() {
        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null
        private var requestedOrientation: Int? = null

        init {
            // A new client installs its listener on the activity's decor view, replacing any
            // earlier one. When the listener reports false, any shown custom view is dismissed;
            // onHideCustomView returns at once when none is shown. onViewDestroyed removes this
            // listener.
            activity?.window?.let { window ->
                val onSystemBarsVisibilityChanged: (Boolean) -> Unit = { visible ->
                    if (!visible) {
                        onHideCustomView()
                    }
                }
                ViewCompat.setOnApplyWindowInsetsListener(
                    window.decorView,
                    SystemBarsInsetsListener(onSystemBarsVisibilityChanged, 0, window)
                )
            }
        }

        /**
         * Pop-up windows get a separate WebView with ExternalLinkClient, which opens any URL it
         * starts loading outside the app. Returning true after sendToTarget tells the WebView that
         * the new window has been supplied through the transport.
         */
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            val href = view?.hitTestResult?.extra
            Timber.i("creating a new window....$href")

            val newWindow = WebView(requireContext()).apply {
                webViewClient = ExternalLinkClient(this@WebContainerFragment)
            }

            (resultMsg!!.obj as WebView.WebViewTransport).webView = newWindow
            resultMsg.sendToTarget()

            return true
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // A request while a view is already shown dismisses the current one and returns
            // without showing the new view, and the new callback is not kept.
            if (customView != null) {
                onHideCustomView()
                return
            }

            activity?.let { activity ->
                customView = view

                val window = activity.window
                // System bars are hidden for fullscreen playback and can be brought back briefly
                // with a swipe.
                WindowInsetsControllerCompat(window, window.decorView)
                    .let {
                        it.hide(WindowInsetsCompat.Type.systemBars())
                        it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }

                // The platform decor view is a FrameLayout, so the custom view can be laid over
                // the whole window at full size.
                val parentFrameLayout = activity.window.decorView as FrameLayout
                parentFrameLayout.addView(customView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

                customViewCallback = callback
                // The previous orientation is saved so onHideCustomView can restore it, and SENSOR
                // lets the video rotate freely while it is in fullscreen.
                requestedOrientation = activity.requestedOrientation
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }

        override fun onHideCustomView() {
            if (customView == null) {
                return
            }

            activity?.let { activity ->
                val parentFrameLayout = activity.window.decorView as FrameLayout

                // Teardown mirrors onShowCustomView in reverse: remove the view, show the bars,
                // restore the orientation, then tell the WebView that the custom view is gone.
                parentFrameLayout.removeView(customView)

                customView = null
                val window = activity.window
                WindowInsetsControllerCompat(window, window.decorView)
                    .show(WindowInsetsCompat.Type.systemBars())

                requestedOrientation?.let {
                    activity.requestedOrientation = it
                    requestedOrientation = null
                }

                customViewCallback?.onCustomViewHidden()
                customViewCallback = null
            }
        }

        /**
         * Returns false, leaving the chooser to the WebView's default handling, when the callback
         * or params are missing. Otherwise it returns true after starting the native flow.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            if (filePathCallback == null) {
                return false
            }

            if (fileChooserParams == null) {
                return false
            }

            val requester = this@WebContainerFragment
            requester.filePathCallback = filePathCallback

            val isImageChooser =
                fileChooserParams.acceptTypes.any { type ->
                    type.contains("image")
                }

            val filePicker = requester.fileChooserLauncher

            if (isImageChooser) {
                val builder = FilePicker.PickerBuilder(requester.requireContext())

                configureFilePicker(builder, fileChooserParams, requester)

                val context = builder.state.context
                if (context != null) {
                    // The option dialog needs an activity, and the builder's context is that of
                    // requireContext, the hosting activity.
                    val activity = context as? FragmentActivity
                    if (activity != null) {
                        Logger.info(filePicker, "camera/gallery", PickerLogConfigurer(builder))

                        val options =
                            listOf(
                                FilePicker.OptionAction(R.string.menu_option_take_photo, CameraPickerAction(filePicker, builder)),
                                FilePicker.OptionAction(R.string.menu_option_take_video, CameraPermissionRequest(filePicker, builder)),
                                FilePicker.OptionAction(R.string.menu_option_gallery, GalleryPermissionRequest(filePicker, builder))
                            )

                        val items = options.map { option ->
                            context.getString(option.titleId)
                        }.toTypedArray<CharSequence>()

                        // Each menu item maps by position to its OptionAction. Cancelling the
                        // dialog goes to PickerCancelListener.
                        AlertDialog.Builder(activity)
                            .setOnCancelListener(PickerCancelListener(builder))
                            .setItems(items, OptionClickListener(options))
                            .create()
                            .show()
                    }
                }
            } else {
                val builder = FilePicker.PickerBuilder(requester.requireContext())

                configureFilePicker(builder, fileChooserParams, requester)

                Logger.info(filePicker, "documents", BuilderLogConfigurer(builder))

                // Below API 29, reading shared files needs READ_EXTERNAL_STORAGE, so the picker
                // first checks or requests it. From API 29, the picker state is handed straight to
                // the presenting lambda.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    filePicker.createPicker(builder).checkPermissionsAndPick(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        RequestPermissionsLambda(filePicker)
                    )
                } else {
                    val picker = filePicker.createPicker(builder)
                    val presentPicker = LaunchPermissionsLambda(filePicker)
                    Timber.d("Permissions not needed, presenting picker")
                    presentPicker.invoke(picker.builder.state)
                }
            }

            return true
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            // Only the audio capture resource is handled. The matching runtime permissions are
            // requested, and all resources the page asked for are granted only if none were
            // denied; otherwise the denial is logged and the request is refused.
            request.resources.forEach { permission ->
                if (permission == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
                    with(this@WebContainerFragment) {
                        permissionRequester.requestPermissions(
                            context,
                            arrayOf(
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS
                            )
                        ) { granted, denied ->
                            if (denied.isEmpty()) {
                                request.grant(request.resources)
                            } else {
                                Logger.warn(this, "permissions denied", AudioPermissionsDeniedExtras(granted, denied))
                                request.deny()
                            }
                        }
                    }
                }
            }
        }

        override fun getDefaultVideoPoster(): Bitmap? {
            // While fullscreen video is shown, the app's own poster image is supplied. Otherwise
            // null leaves the poster to the WebView.
            return if (customView != null) {
                BitmapFactory.decodeResource(resources, R.drawable.video_poster)
            } else null
        }
    }

    /**
     * Routes navigation, tracks the current URL, manages history clearing and starts per-page
     * loading work.
     */
    inner class WebClient : WebViewClient() {
        /**
         * Both overloads defer to handleUrl. True means the URL was handed to another app or tab,
         * and false lets the WebView load it.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val target = request.url.toString()
            return handleUrl(target)
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, target: String): Boolean {
            return handleUrl(target)
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)

            Timber.d("URL changed to $url")
            // The repository always holds the latest committed URL, including back and forward
            // steps and reloads.
            viewModel.webRepository.currentUrl = url
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // The flag is reset after each finished page whether or not history was cleared, so
            // only the first completion after showLoading wipes history.
            if (clearHistoryOnLoad) {
                view?.clearHistory()
            }

            clearHistoryOnLoad = false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // A new page starts out not ready with zero progress, so resume messages are parked
            // until the page signals readiness.
            viewModel.pageReady.value = false

            viewModel.progress = 0

            val model = viewModel
            // The spinner-cancel work runs in the view model's scope, and the returned job is
            // stored as sessionJob.
            model.sessionJob = model.launch {
                SpinnerCancelCoroutine(model).invoke()
            }

            (activity as? MainActivity)?.let { activity ->
                if (!activity.notificationPermissionRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.notificationPermissionRequested = true
                    activity.launcherHolder.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                    ) { _, _ -> }
                }
            }
        }

        /**
         * Special schemes are checked first, then the provider-login path, and finally same-site
         * navigation. Returning false lets the WebView load the URL itself, and true means it was
         * handed off.
         */
        private fun handleUrl(target: String): Boolean {
            val fragment = this@WebContainerFragment
            when {
                target.startsWith("callto:") -> {
                    val callPkg = "com.skype.raider"
                    val packageManager = fragment.activity?.packageManager
                    // The call app is opened only when its package is installed. The 7 characters
                    // of "callto:" and all spaces are removed, so "callto:ann lee" becomes
                    // "annlee".
                    if (packageManager != null && packageManager.getPackageInfoCompat(callPkg, PackageManager.GET_ACTIVITIES) != null) {
                        val callApp = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(target.substring(7).replace(" ", ""))
                            component = ComponentName(callPkg, "$callPkg.Main")
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        fragment.startActivity(Intent.createChooser(callApp, "Start Skype call"))

                        return true
                    }

                    // When the app is missing, its store listing is tried through the market
                    // scheme and then through the web listing. The branch then ends without
                    // returning, so handleUrl returns false.
                    val playStoreIntent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("market://details?id=$callPkg")
                    }
                    if (!startExternalActivity(fragment, playStoreIntent, "Start play store")) {
                        val webIntent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("http://play.google.com/store/apps/details?id=$callPkg") }
                        if (!startExternalActivity(fragment, webIntent, "Start browser")) {
                            Timber.w("Not able to start market app")
                        }
                    }
                }

                target.startsWith("mailto:") -> {
                    Intent(Intent.ACTION_SEND).apply {
                        type = "message/rfc822"
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(target.substring(7)))
                    }.also { intent ->
                        startActivity(Intent.createChooser(intent, "Send e-mail"))
                    }

                    return true
                }

                target.startsWith("tel:") -> {
                    // The 4 characters of "tel:" and all spaces are removed, so "tel:+1 555 0100"
                    // becomes "+15550100". ACTION_DIAL only fills in the dialer and needs no call
                    // permission.
                    val phoneNr = target.substring(4).replace(" ", "")

                    val intent = Intent(Intent.ACTION_DIAL).apply {
                        data = Uri.parse("tel:$phoneNr")
                    }

                    startActivity(intent)

                    return true
                }

                target.startsWith("sms:") -> {
                    val phoneNr = target.substring(4).replace(" ", "")
                    try {
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            setDataAndType(Uri.parse("smsto: $phoneNr"), "vnd.android-dir/mms-sms")
                        }

                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        try {
                            val sendIntent = Intent(Intent.ACTION_VIEW).apply {
                                type = "vnd.android-dir/mms-sms"
                                putExtra("address", phoneNr)
                            }

                            startActivity(sendIntent)
                        } catch (e1: ActivityNotFoundException) {
                            Timber.e("No sms activity found")
                        }
                    }

                    return true
                }

                target.startsWith("intent:") -> {
                    // Every "intent:" in the string becomes "https:", and the result is opened by
                    // any app that can view it. If none can, false lets the WebView try the
                    // original URL.
                    val convertedScheme = target.replace("intent:", "https:")
                    return try {
                        val view = Intent(Intent.ACTION_VIEW, Uri.parse(convertedScheme))
                        startActivity(view)

                        true
                    } catch (e: ActivityNotFoundException) {
                        Timber.e("No  activity found")

                        false
                    }
                }

                target.contains("api/v1/identityProvider/app/provider-login") -> {
                    // The configured login parameters are appended with '&', and the sign-in runs
                    // in a Custom Tab instead of the WebView.
                    val loginParameters = context?.getString(R.string.url_login_parameters) ?: "native=\"\""
                    val link = "$target&$loginParameters"

                    CustomTabsIntent.Builder()
                        .build()
                        .launchUrl(requireContext(), Uri.parse(link))

                    return true
                }

                else -> {
                    val domain = telverelAppsRepository.telverelApp?.domain
                    // Without a configured app domain, every remaining URL counts as external.
                    // Otherwise the target is compared with the host of that domain.
                    val isExternal = if (domain != null) {
                        val host = URL(domain).host
                        !isSameSite(Uri.parse(target).host, host)
                    } else {
                        true
                    }

                    if (isExternal) {
                        CustomTabsIntent.Builder()
                            .build()
                            .launchUrl(requireContext(), Uri.parse(target))

                        return true
                    }
                }
            }

            return false
        }

        private fun isSameSite(targetHost: String?, host: String): Boolean {
            // A missing or empty host never matches, so the URL is treated as external. For host
            // "app.example.com", "APP.example.com" and "cdn.app.example.com" match, but
            // "otherapp.example.com" does not, because a suffix match requires the leading dot.
            if (targetHost.isNullOrEmpty() || host.isEmpty()) {
                return false
            }
            return targetHost.equals(host, ignoreCase = true) ||
                targetHost.endsWith(".$host", ignoreCase = true)
        }

        @Suppress("SameParameterValue")
        private fun startExternalActivity(fragment: WebContainerFragment, intent: Intent, targetPickerPrompt: String): Boolean {
            val packageManager = fragment.activity?.packageManager
            if (packageManager != null && !packageManager.canResolveIntent(intent)) {
                return false
            }

            fragment.startActivity(Intent.createChooser(intent, targetPickerPrompt))

            return true
        }
    }

    /**
     * Each URL that a pop-up window starts loading is also opened with ACTION_VIEW in an outside
     * app. If no app can open it, the failure is only logged.
     */
    private class ExternalLinkClient(
        private val fragment: WebContainerFragment
    ) : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            try {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (ex: ActivityNotFoundException) {
                Timber.w(ex, "Failed opening external url: $url")
            }

            super.onPageStarted(view, url, favicon)
        }
    }
}
