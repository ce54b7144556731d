package com.telverel.registration

import android.content.Context

import androidx.navigation.fragment.findNavController
import com.telverel.MainActivity
import com.telverel.app.R
import com.telverel.core.ui.ErrorViewModel
import com.telverel.core.ui.SignOutAction
import com.telverel.databinding.ProfileBaseBinding

import com.telverel.core.ui.BaseTelverelFragment

class ErrorFragment : BaseTelverelFragment<ErrorViewModel, ProfileBaseBinding>(), ErrorViewModel.ErrorViewCallbacks {

    override fun onResume() {
        super.onResume()
    }

    override fun onAttach(context: Context) {
        setupViewModel(R.layout.error_screen) { ErrorViewModel(requireArguments()) }
        // Runs after setupViewModel registers the error layout and its ErrorViewModel factory.
        super.onAttach(context)
    }

    override fun navigateUp() {
        findNavController().navigateUp()
    }

    // Signs out, then goes back to the start, which leads to registration with no stored app.
    override fun perform(action: SignOutAction) {
        action()
        (activity as? MainActivity)?.switchToStartFragment()
    }
}
