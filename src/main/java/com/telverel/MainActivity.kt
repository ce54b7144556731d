/*
 * Hosts the navigation graph and connects app-level events to the current screen. onCreate sets up
 * the view model and theme before super.onCreate, injects the registered AppContainer, routes back
 * presses, and turns a launch intent into a pending DeepLink. onResume hands that link to the view
 * model's web repository for verification, and a failed check comes back through onLinkError,
 * which logs it and shows an error dialog. A global layout listener is attached and detached with
 * the window and publishes the system bar insets and the keyboard height into the view model's
 * counters.
 */
package com.telverel

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.view.WindowCompat
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.telverel.app.R
import com.telverel.core.data.model.CallResult
import com.telverel.core.di.AppContainer
import com.telverel.core.di.ModuleNotFoundException
import com.telverel.core.di.Registry
import com.telverel.core.extensions.getWindowInsets
import com.telverel.core.logging.Logger
import com.telverel.core.ui.BaseTelverelFragment
import com.telverel.core.ui.ErrorDialogFragment
import com.telverel.core.utils.DeepLink
import com.telverel.core.utils.PermissionRequester
import com.telverel.databinding.NavHostBaseBinding
import injection.inject
import injection.ModuleAware
import app.mvvm.ActivityFactory
import app.mvvm.ViewModelActivity
import support.ViewModelStateDelegate

internal class MainActivity : ViewModelActivity<MainViewModel, NavHostBaseBinding>(),
    MainViewModel.LinkErrorListener, ModuleAware<AppContainer>,
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * This is the link taken from the launch intent in onCreate, consumed and cleared on the next
     * onResume.
     */
    private var pendingLink: DeepLink? = null
    /**
     * This is true only between onStart and onStop, and showMessageDialog checks it so that no
     * dialog is shown while the activity is stopped.
     */
    private var isStarted = false
    var notificationPermissionRequested = false
    val launcherHolder = PermissionRequester()

    /**
     * Gives the primary navigation fragment inside the nav host, or null when there is none or it
     * is not a BaseTelverelFragment.
     */
    private val currentScreen: BaseTelverelFragment<*, *>?
        get() {
            val currentFragment = supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment)
                ?.childFragmentManager
                ?.primaryNavigationFragment
            return currentFragment as? BaseTelverelFragment<*, *>
        }

    fun showMessageDialog(message: String) {
        if (!isStarted) return
        val errorDialogFragment = ErrorDialogFragment()
        val args = Bundle()
        args.putString("message", message)
        errorDialogFragment.arguments = args
        errorDialogFragment.show(supportFragmentManager, "dialog")
    }

    /** Goes back to the start of the navigation graph, clearing the back stack. */
    fun switchToStartFragment() {
        // Does nothing when there is no current screen; popping up to nav_graph inclusively
        // empties the back stack before the start destination is pushed.
        val navController = currentScreen?.findNavController() ?: return
        navController.navigate(
            navController.graph.startDestinationId, null,
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        )
    }

    override fun onLinkError(link: DeepLink, error: CallResult.Error) {
        // Push links and other deep links are logged under separate domains with the same fields,
        // and both then show the error text in a dialog.
        if (link.isPush)
            Logger.errorForDomain("Push", "link failed") {
                put("url", link.url)
                putCallResult(error, null)
            }
        else
            Logger.errorForDomain("Deep link", "failed") {
                put("url", link.url)
                putCallResult(error, null)
            }
        showMessageDialog(error.message)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.infoForDomain("Application", "launched") { }
        // The permission results are ignored; the launcher is registered here because registration
        // has to happen before the activity is started.
        launcherHolder.permissionLauncher = registerForActivityResult(
            RequestMultiplePermissions()
        ) {

        }
        viewModelEnabled = true
        layoutId = R.layout.activity_main
        viewModelDelegate = ViewModelStateDelegate(ActivityFactory { MainViewModel() }, this, this)
        // data binding variable id of the view model
        variableId = 37
        // The theme is applied before super.onCreate so it takes effect when the views are
        // created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, and onGlobalLayout supplies the inset sizes to the
        // view model.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            window.setStatusBarContrastEnforced(false)

        val moduleClass = AppContainer::class
        // This is the same lookup as in App.onCreate, and it throws if the container was never
        // registered.
        val module = Registry.modules[moduleClass]
        if (module !is AppContainer) {
            throw ModuleNotFoundException("Module of type ${moduleClass.java.simpleName} not found")
        }
        inject(module)
        onBackPressedDispatcher.addCallback {
            // back goes through the current screen's onPrepare (its navigation unless it overrides it), or leaves the app
            currentScreen?.onPrepare() ?: finish()
        }

        var pushIntent: DeepLink? = null
        intent?.let {
            // Push notifications mark their intents with these extras; the link comes from the
            // "link" extra unless the intent also carries a data URI, which takes precedence.
            val type = it.getStringExtra("telverel_push_intent_type")
            val isPush = it.getBooleanExtra("telverel_push_intent_marker", false)
            var url = it.extras?.getString("link")
            it.data?.let { data ->
                // deep link from redirect link
                var dataUrl = data.toString()
                if (dataUrl.startsWith("com.telverel.app:/redirect/")) {
                    dataUrl = "https://" + dataUrl.removePrefix("com.telverel.app:/redirect/")
                } else if (dataUrl.startsWith("com.telverel.app://redirect/")) {
                    dataUrl = "https://" + dataUrl.removePrefix("com.telverel.app://redirect/")
                }
                url = dataUrl
            }
            // Without a URL no DeepLink is built, and pendingLink stays null.
            url?.let {
                pushIntent = DeepLink(it, type, isPush)
            }
        }
        // This uses let without a safe call, so pendingLink is assigned even when no link was
        // found.
        pushIntent.let { link ->
            pendingLink = link
            link?.let {
                if (it.isPush)
                    Logger.infoForDomain("Push", "link tapped") {
                        put("url", it.url)
                        put("payload", it.pushType)
                    }
                else
                    Logger.infoForDomain("Deep link", "requested") {
                        put("url", it.url)
                    }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Removing the listener here keeps the one added in onAttachedToWindow from outliving the
        // window.
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDetachedFromWindow()
    }

    override fun onGlobalLayout() {
        // counterOne and counterTwo receive the top and bottom insets, or 0 when the insets are
        // unavailable.
        val insets = window.getWindowInsets()
        viewModel.counterHolder.counterOne.value = insets?.top ?: 0
        viewModel.counterHolder.counterTwo.value = insets?.bottom ?: 0

        val navigationBarHeight = window.getWindowInsets()?.bottom ?: 0
        val rect = Rect()
        window.decorView.getWindowVisibleDisplayFrame(rect)
        // Keyboard height is the space below the visible frame beyond the navigation bar. For
        // example, root height 2400, visible bottom 1500 and bar height 100 give 800; with no
        // keyboard, bottom 2300 gives 0, and negative results are clamped to 0.
        val keypadHeight =
            window.decorView.rootView.height - rect.bottom - navigationBarHeight
        viewModel.counterHolder.counterThree.value = if (keypadHeight > 0) keypadHeight else 0
    }

    override fun onRestart() {
        // A restart is logged the same way as a fresh launch.
        Logger.infoForDomain("Application", "launched") { }
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
        viewModel.let { vm ->
            pendingLink?.let { link ->
                vm.webRepository.pendingNotificationUrl = link.url
                vm.doAsync({ vm.webRepository.verifyLink(link.url) }) { result ->
                    if (result is CallResult.Error) {
                        vm.webRepository.pendingNotificationUrl = null
                        vm.boundObject?.onLinkError(link, result)
                    }
                }
            }
        }
        // Clearing the link here stops a later resume from verifying the same link again.
        pendingLink = null
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
        (currentScreen)?.let {
            val navController = it.findNavController()
            // An error screen left on top is popped whenever the activity becomes visible again.
            if (navController.currentDestination?.id == R.id.errorScreen)
                navController.popBackStack()
        }
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
