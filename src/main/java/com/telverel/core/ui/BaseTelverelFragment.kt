package com.telverel.core.ui

import androidx.appcompat.app.AlertDialog
import androidx.databinding.ViewDataBinding
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.mvvm.ViewModelFragment
import com.telverel.core.logging.Logger
import timber.log.Timber

/**
 * Base of the app's screens: a view model fragment that names itself in log entries.
 */
abstract class BaseTelverelFragment<VM : TelverelViewModel<*>, B : ViewDataBinding> :
    ViewModelFragment<VM, B>(), Logger.LogProvider {

    /**
     * Navigates with this screen's controller. A navigation that no longer fits, because this
     * screen has already left the back stack's top, is logged and dropped.
     */
    fun safelyNavigateFrom(navigation: NavController.() -> Unit) {
        try {
            findNavController().navigation()
        } catch (e: IllegalArgumentException) {
            Timber.w(e, "Navigation from $this dropped")
        } catch (e: IllegalStateException) {
            Timber.w(e, "Navigation from $this dropped")
        }
    }

    /** Back on this screen: pops its navigation, or leaves the app. */
    open fun onPrepare() {
        if (!findNavController().popBackStack()) requireActivity().finish()
    }

    /** Shows an alert with a positive button and, when [negativeButton] is given, a negative one. */
    fun showAlertDialog(
        title: String,
        message: String,
        positiveButton: String,
        negativeButton: String?,
        onPositive: () -> Unit
    ): AlertDialog = AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(positiveButton) { _, _ -> onPositive() }
        .apply { negativeButton?.let { setNegativeButton(it, null) } }
        .show()

    override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
        builder.domain = javaClass.simpleName.removeSuffix("Fragment")
    }
}
