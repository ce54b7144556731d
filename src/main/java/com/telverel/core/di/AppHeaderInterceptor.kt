/*
 * Adds app identity and JSON content-type headers to every request that passes through the client.
 */
package com.telverel.core.di

import android.content.Context
import com.telverel.app.R
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AppHeaderInterceptor(context: Context) : Interceptor {
    private val appName = context.resources.getString(R.string.app_name)
    /**
     * Falls back to fixed text when the http.agent system property is unset.
     */
    private val userAgent = System.getProperty("http.agent") ?: "Unknown Android"

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // addHeader appends rather than replaces, so any header with the same name already on the
        // request stays alongside the new one.
        val newRequest: Request = original.newBuilder()
            .addHeader("native-app-key", "YOUR_NATIVE_APP_KEY")
            .addHeader("User-agent", "$appName/3.7 ($userAgent)")
            .addHeader("Content-Type", "application/json").build()
        return chain.proceed(newRequest)
    }
}
