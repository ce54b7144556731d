/*
 * Checks for a usable network before each request and throws NoConnectivityException instead of
 * proceeding when none is found, so the call fails without any network attempt.
 */
package com.telverel.core.di

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

class ConnectivityInterceptor constructor(context: Context) : Interceptor {
    private val connectivityManager: ConnectivityManager?

    init {
        connectivityManager =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // On API 23 and later it checks the active network's internet capability, while older
        // releases rely on the deprecated NetworkInfo connected flag.
        val isConnected: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network: Network? = connectivityManager?.activeNetwork
            val networkCapabilities: NetworkCapabilities? =
                network?.let { connectivityManager?.getNetworkCapabilities(it) }
            // A missing service, network or capabilities object all count as offline.
            networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        } else {
            val activeNetwork: NetworkInfo? = connectivityManager?.activeNetworkInfo
            activeNetwork?.isConnected ?: false
        }

        if (!isConnected) {
            // Because this is an IOException, callers see it as an ordinary call failure.
            throw NoConnectivityException()
        } else {
            return chain.proceed(chain.request())
        }
    }
}
