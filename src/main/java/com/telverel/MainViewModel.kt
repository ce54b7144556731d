/*
 * View model for MainActivity that exposes the web repository from the injected AppContainer and
 * declares the callback for failed link checks. Its init block fetches the container from the
 * Registry and injects it, and throws ModuleNotFoundException if the container was never
 * registered.
 */
package com.telverel

import com.telverel.core.data.model.CallResult
import com.telverel.core.di.AppContainer
import com.telverel.core.di.ModuleNotFoundException
import com.telverel.core.di.Registry
import com.telverel.core.ui.TelverelViewModel
import com.telverel.core.utils.DeepLink
import com.telverel.webcontainer.WebRepository
import injection.inject
import injection.required

internal class MainViewModel : TelverelViewModel<MainViewModel.LinkErrorListener>() {

    interface LinkErrorListener {
        fun onLinkError(link: DeepLink, error: CallResult.Error)
    }

    val webRepository: WebRepository by required { webContainer }

    init {
        val moduleClass = AppContainer::class
        val module = Registry.modules[moduleClass]
        if (module !is AppContainer) {
            throw ModuleNotFoundException("Module of type ${moduleClass.java.simpleName} not found")
        }
        inject(module)
    }
}
