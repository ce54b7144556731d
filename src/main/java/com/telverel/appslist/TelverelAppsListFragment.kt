/*
 * Hosts the apps list screen. On attach it creates an AppsListViewModel and passes that model's
 * two counter values on as top and bottom insets. As the model's Listener, it turns the model's
 * two callbacks into navigation actions. It also tags its log provider with the screen name and
 * the current app count.
 */
package com.telverel.appslist

import android.content.Context
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.telverel.app.R
import com.telverel.core.logging.Logger
import com.telverel.core.ui.BaseTelverelFragment
import com.telverel.databinding.RecyclerListBinding

class TelverelAppsListFragment :
    BaseTelverelFragment<AppsListViewModel, RecyclerListBinding>(),
    AppsListViewModel.Listener {

    override fun onAttach(context: Context) {
        // setupViewModel runs before super.onAttach. Each observed counter value is cast to Int,
        // so a value of any other type throws ClassCastException.
        setupViewModel(layout = R.layout.apps_list_screen) {
            AppsListViewModel().also {
                it.counterHolder.counterOne.observe(this@TelverelAppsListFragment) { value ->
                    viewModel.setTopInset(value as Int)
                }
                it.counterHolder.counterTwo.observe(this@TelverelAppsListFragment) { value ->
                    viewModel.setBottomInset(value as Int)
                }
            }
        }
        super.onAttach(context)
    }

    override fun openWebContainer() {
        findNavController().navigate(ActionOnlyNavDirections(R.id.startWebContainer))
    }

    override fun goBackToRegistration() {
        findNavController().navigate(ActionOnlyNavDirections(R.id.goBackToRegistrationScreen))
    }

    override fun configure(builder: Logger.LogProvider.ProviderBuilder) {
        builder.domain = "Apps list"
        // appCount leaves out the missing-app row.
        builder.extras.put("count", viewModel.appCount)
    }
}
