/*
 * Shows a full-screen dialog with no title whose view model state comes from the navigation
 * arguments. onAttach sets the layout, the binding variable and a state factory before calling
 * super. The factory reads url and contents only when it is invoked, and turns a null into an
 * empty string. onCreate applies the dialog style. onStart stretches the dialog window to fill its
 * parent.
 */
package com.telverel.info

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavArgsLazy
import com.telverel.app.R
import com.telverel.databinding.InfoBinding
import app.mvvm.SupportFragmentFactory
import app.mvvm.ViewModelSupportFragment
import support.ViewModelStateDelegate

class InfoFragment : ViewModelSupportFragment<InfoUiState, InfoBinding>() {
    private val navArgsLazy: NavArgsLazy<InfoFragmentArgs> =
        NavArgsLazy(InfoFragmentArgs::class) {
            // Reading navArgsLazy.value with no arguments bundle throws here, on first access
            // rather than at construction.
            arguments ?: throw IllegalStateException("Fragment $this has null arguments")
        }

    override fun onAttach(context: Context) {
        val handle = {
            InfoUiState(
                navArgsLazy.value.url ?: "", navArgsLazy.value.contents ?: ""
            )
        }
        viewModelEnabled = true
        layoutId = R.layout.info_screen
        variableId = 37
        delegate = ViewModelStateDelegate(SupportFragmentFactory(this, handle), this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogFragment)
    }

    override fun onStart() {
        super.onStart()
        // The safe calls skip this when the fragment has no dialog or window.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    companion object {
        const val NO_ARG_VALUE = 0
    }

}
