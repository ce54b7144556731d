/*
 * Hosts the verification screen, reacts to callbacks from VerificationViewModel by navigating,
 * showing dialogs or logging errors, and hides the soft keyboard whenever the screen pauses. The
 * view model is created in onAttach, where two counters from its counterHolder are forwarded to
 * top and bottom insets. Error callbacks always log; only some paths show a dialog.
 */
package com.telverel.verification

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.telverel.MainActivity
import com.telverel.app.R
import com.telverel.core.data.model.CallResult
import com.telverel.core.logging.Logger
import com.telverel.core.ui.BaseTelverelFragment
import com.telverel.databinding.VerificationBinding

/**
 * Verification management
 */
internal class VerificationFragment : BaseTelverelFragment<VerificationViewModel, VerificationBinding>(),
  VerificationViewModel.VerificationChangeListener {

  override fun onAttach(context: Context) {
    // The factory builds the view model and wires its counters before super.onAttach runs; each
    // new counterOne or counterTwo value is passed to setTopInset or setBottomInset on the
    // fragment's viewModel.
    setupViewModel(R.layout.verification_screen) {
      VerificationViewModel().also {
        it.counterHolder.counterOne.observe(this) { value -> viewModel.setTopInset(value) }
        it.counterHolder.counterTwo.observe(this) { value -> viewModel.setBottomInset(value) }
      }
    }
    super.onAttach(context)
  }

  override fun onPause() {
    super.onPause()
    // Skipped when the fragment has no context; otherwise the keyboard is hidden using the
    // divider's window token.
    context?.apply {
      val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      inputMethodManager.hideSoftInputFromWindow(binding.divider.windowToken, 0)
    }
  }

  override fun navigateToRegistration() {
    findNavController().navigate(ActionOnlyNavDirections(R.id.goBackToRegistrationScreen))
  }

  override fun navigateToAppList() {
    findNavController().navigate(ActionOnlyNavDirections(R.id.startSelectAppList))
  }

  override fun navigateToWebContainer() {
    // Popping up to nav_graph inclusively clears the back stack, so Back does not return to
    // verification.
    val navOptions = NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
    findNavController().navigate(R.id.startWebContainerScreen, Bundle(), navOptions)
  }

  override fun showTooManyFailedRequests(error: CallResult.Error) {
    Logger.warn(this, "failed") { putCallResult(error, null) }
    val title = resources.getString(R.string.alert_too_many_failed_requests_error_title)
    val message = resources.getString(R.string.alert_too_many_failed_requests_error_message)
    val buttonTitle = resources.getString(R.string.alert_too_many_failed_requests_error_button)
    // The button action reaches the start fragment only when the host activity is a MainActivity;
    // otherwise it does nothing.
    showAlertDialog(title, message, buttonTitle, null, {
      (activity as? MainActivity)?.switchToStartFragment()
    })
  }

  override fun handleError(error: CallResult.Error, showMessage: Boolean) {
    Logger.warn(this, "failed") { putCallResult(error, null) }
    // The error is logged either way, but a dialog appears only when showMessage is true.
    if (showMessage) {
      val message = error.message
      (activity as? MainActivity)?.showMessageDialog(message)
    }
  }

  companion object {
    const val DEFAULT_POSITION = 0
  }

  override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
    builder.domain = "Verification"
  }
}
