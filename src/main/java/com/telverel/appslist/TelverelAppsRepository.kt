/*
 * Holds the session and shared-preferences stores for the apps list and records which TelverelApp
 * the user chose.
 */
package com.telverel.appslist

import timber.log.Timber
import com.telverel.core.data.TelverelRepository
import com.telverel.core.data.SessionManager
import com.telverel.core.data.SharedPreferencesManager
import com.telverel.core.data.model.TelverelApp

/**
 * Repository for telverel apps related functionality.
 */
class TelverelAppsRepository(
    val sessionManager: SessionManager,
    val sharedPrefs: SharedPreferencesManager
) : TelverelRepository(sessionManager) {

    /**
     * Reads shared preferences on every access, so it reflects the latest registerApp call.
     */
    val telverelApp: TelverelApp?
        get() = sharedPrefs.telverelApp

    /**
     * Register app for the clientId
     */
    fun registerApp(item: TelverelApp) {
        Timber.i("Registering app for '${item.clientName}'")
        // Both stores are updated, so the saved app and the session's client id match.
        sharedPrefs.telverelApp = item
        sessionManager.clientId = item.clientId
    }
}
