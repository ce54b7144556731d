/*
 * Builds the apps-list rows from the session's app list and passes row clicks to the fragment
 * through Listener. Dependencies are injected from the AppContainer module at construction.
 * activate then rebuilds the rows, and each click goes through the apps repository before
 * navigation is requested.
 */
package com.telverel.appslist

import adapters.AdapterItem
import android.os.Build
import com.telverel.core.data.PinnedShortcutManager
import com.telverel.core.di.AppContainer
import com.telverel.core.di.ModuleNotFoundException
import com.telverel.core.di.Registry
import com.telverel.core.ui.TelverelViewModel
import injection.inject
import injection.required

class AppsListViewModel : TelverelViewModel<AppsListViewModel.Listener>() {

    interface Listener {
        fun openWebContainer()
        fun goBackToRegistration()
    }

    val telverelAppsRepo: TelverelAppsRepository by required { appsList }
    private val pinnedShortcutManager: PinnedShortcutManager by required { pinnedShortcutManager }
    var telverelAppItems by bindable(emptyList<AdapterItem>(), 1, 4)

    /**
     * Construction throws ModuleNotFoundException unless Registry holds an AppContainer, so the
     * required delegates above have a module to resolve from.
     */
    init {
        val moduleClass = AppContainer::class
        val module = Registry.modules[moduleClass]
        if (module !is AppContainer) {
            throw ModuleNotFoundException("Module of type ${moduleClass.java.simpleName} not found")
        }
        inject(module)
    }

    /**
     * Counts only AppItem rows, so three apps plus the missing-app row gives 3.
     */
    val appCount: Int
        get() = telverelAppItems.filterIsInstance<AppItem>().size

    override fun activate() {
        super.activate()
        val apps = telverelAppsRepo.sessionManager.tempTelverelList.map { app ->
            AppItem(onSelected = {
                // cache the selected app and its client id
                telverelAppsRepo.registerApp(it)
                val id = telverelAppsRepo.telverelApp?.clientId
                val name = telverelAppsRepo.telverelApp?.clientName
                if(id != null && name != null) {
                    // The id and name are read back from shared preferences after registerApp.
                    // Shortcuts are handled only on Android O (API 26) and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        pinnedShortcutManager.handlePinnedIcons(id, name)
                    }
                }
                boundObject?.openWebContainer()
            }, item = app)
        }
        // The missing-app row is always appended last, so an empty session list still shows one
        // row.
        telverelAppItems = apps.plus(MissingAppItem(onTryOther = {
            telverelAppsRepo.changeVerificationType()
            boundObject?.goBackToRegistration()
        }))
    }
}
