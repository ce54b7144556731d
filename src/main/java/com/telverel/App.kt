/*
 * Starts the application: it keeps this instance in the companion, registers an AppContainer in
 * the shared Registry, reads it back to inject into Logger, initializes each Logger handler with
 * this app, and then creates the notification channels.
 */
package com.telverel

import android.app.Application
import com.telverel.core.di.AppContainer
import com.telverel.core.di.ModuleNotFoundException
import com.telverel.core.di.Registry
import com.telverel.core.firebase.push.TelverelMessagingService
import com.telverel.core.logging.Logger
import injection.inject

class App : Application() {

    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        instance = this
        super.onCreate()
        Registry.modules[AppContainer::class] = AppContainer(applicationContext)

        val moduleClass = AppContainer::class
        val module = Registry.modules[moduleClass]
        // This is reached only if the registry lookup yields no AppContainer, and startup then
        // fails with ModuleNotFoundException.
        if (module !is AppContainer) {
            throw ModuleNotFoundException("Module of type ${moduleClass.java.simpleName} not found")
        }
        Logger.inject(module)

        Logger.handlers.forEach { it.initialize(this@App) }

        TelverelMessagingService.NotificationChannels.createChannels(applicationContext)
    }
}
