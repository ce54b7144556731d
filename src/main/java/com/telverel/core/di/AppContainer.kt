/*
 * Builds the app's shared objects once from a Context and exposes them as properties: preferences,
 * the session, a Retrofit API, and the repositories and managers wired to them. Both HTTP clients
 * share the same header and connectivity interceptors, so every request carries the app headers
 * and fails fast when the device is offline. Properties initialize from top to bottom, so each one
 * must stay below everything it reads.
 */
package com.telverel.core.di

import android.content.Context
import com.telverel.appslist.TelverelAppsRepository
import com.telverel.core.data.API
import com.telverel.core.data.PinnedShortcutManager
import com.telverel.core.data.SessionManager
import com.telverel.core.data.SharedPreferencesManager
import com.telverel.core.data.WebDownloadManager
import com.telverel.core.firebase.push.PushRepository
import com.telverel.core.repository.ChatRepository
import com.telverel.webcontainer.WebRepository
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit.Builder
import retrofit2.converter.gson.GsonConverterFactory

class AppContainer constructor(context: Context) {

    val prefs = SharedPreferencesManager(context.applicationContext)
    val session = SessionManager()
    val loggingInterceptor = HttpLoggingInterceptor().setLevel(
        HttpLoggingInterceptor.Level.BODY
    )

    val connectivityInterceptor = ConnectivityInterceptor(context)
    val headerInterceptor = AppHeaderInterceptor(context)

    /**
     * This client uses OkHttp's default timeouts, unlike the download client below.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(headerInterceptor)
        .addInterceptor(connectivityInterceptor)
        .build()

    /**
     * The base URL comes from the telverel.api.url system property when it is set, and Retrofit
     * requires it to end with a slash.
     */
    val api: API = Builder().baseUrl(System.getProperty("telverel.api.url", "https://app.telverel.com/api/v1/"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(API::class.java)

    val appsList: TelverelAppsRepository = TelverelAppsRepository(session, prefs)

    val webContainer: WebRepository = WebRepository(api, session, context, appsList)

    val pushRepository: PushRepository = PushRepository(context, api, prefs)

    val chatRepository: ChatRepository = ChatRepository(context, api, prefs)

    /**
     * Declared before webDownloadManager, which would otherwise receive null during construction.
     */
    val appContext: Context = context.applicationContext

    val pinnedShortcutManager: PinnedShortcutManager = PinnedShortcutManager(context.applicationContext)

    /**
     * Caps each phase and the whole call at 20 seconds, whereas OkHttp's callTimeout is unlimited
     * by default.
     */
    private val webDownloadClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(headerInterceptor)
        .addInterceptor(connectivityInterceptor)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.SECONDS)
        .connectTimeout(20, TimeUnit.SECONDS)
        .build()

    val webDownloadManager: WebDownloadManager = WebDownloadManager(
        appContext,
        webDownloadClient
    )
}
