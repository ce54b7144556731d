/*
 * Checks a web link with the backend, sending the current app's contact auth cookie, before the
 * link is acted on. verifyLink returns null for identity provider redirect links. It passes
 * through only successes whose settings type is neither verification nor authentication, and turns
 * every other outcome except coroutine cancellation into an error result.
 */
package com.telverel.webcontainer

import android.content.Context
import com.telverel.app.R
import com.telverel.appslist.TelverelAppsRepository
import com.telverel.core.data.API
import com.telverel.core.data.TelverelRepository
import com.telverel.core.data.SessionManager
import com.telverel.core.data.model.ApiResponse
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.VerificationResponse
import com.telverel.core.data.model.fetchResponse
import java.net.MalformedURLException
import java.net.URL
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

class WebRepository(
    private val api: API,
    sessionManager: SessionManager,
    context: Context,
    private val appsState: TelverelAppsRepository
) : TelverelRepository(sessionManager) {
    /**
     * Only the application context is kept, and it is used for error strings.
     */
    private val appContext: Context = context.applicationContext

    var pendingNotificationUrl: String? = null
    var currentUrl: String? = null
    var isActive = false

    suspend fun verifyLink(href: String): CallResult<ApiResponse<VerificationResponse>?>? {
        if (!href.contains("api/v1/identityProvider/app/redirect")) {
            try {
                val app = appsState.telverelApp
                // No current app means no cookie, so the call fails here before any request is
                // made.
                val cookiePair = if (app == null) {
                    return CallResult.Error.GeneralError(
                        appContext.resources.getString(R.string.verification_error_label)
                    )
                } else {
                    app.contactAuthCookieKey + "=" + app.contactAuthCookieValue
                }
                val url = try {
                    URL(href)
                } catch (e: MalformedURLException) {
                    URL("https://$href")
                }
                // The leading slash leaves segment 0 empty, so /acme/42 gives client name acme and
                // id 42, and absent segments become empty. Collapsing // keeps //acme//42 on the
                // same indexes.
                val paths = url.path.replace("//", "/").split('/')
                val clientName = if (paths.size > 1) paths[1] else ""
                val id = if (paths.size > 2) paths[2] else ""

                Timber.d("Verifying link: $href")
                val fetch = api.verifyLink(cookiePair, clientName, id).fetchResponse()
                // API errors are only logged here, then returned unchanged below.
                when (fetch) {
                    is CallResult.Error -> Timber.w("Link verification failed: $fetch")
                    is CallResult.Success -> {
                        val type = fetch.data?.data?.settings?.type
                        when {
                            // When settings are missing, the result is reported as an API error
                            // with code -1.
                            fetch.data?.data?.settings == null -> {
                                Timber.w("Link verification success, missing settings")
                                return CallResult.Error.NetworkError.ApiError(
                                    fetch.data?.message ?: "unknown network error", -1
                                )
                            }
                            // A null type also matches this branch.
                            type != "verification" && type != "authentication" -> {
                                Timber.d("Link verification success, type: $type")
                                return fetch
                            }
                            else -> {
                                // Verification and authentication links become a general error
                                // with the server message or the generic one.
                                Timber.w("Link verification success, type: $type, ignoring: ${fetch.data?.message}")
                                return CallResult.Error.GeneralError(
                                    fetch.data?.message
                                        ?: appContext.resources.getString(R.string.alert_generic_error_message)
                                )
                            }
                        }
                    }
                }
                return fetch
            } catch (t: Throwable) {
                // Cancellation is rethrown so the caller's coroutine still cancels. Other
                // failures, including an href still malformed after adding https, become a general
                // error naming it.
                if (t is CancellationException) throw t
                return CallResult.Error.GeneralError(
                    "Failed verifying $href: ${t.message}" ?: appContext.resources.getString(
                        R.string.alert_generic_error_message
                    )
                )
            }
        } else {
            // Redirect links are not checked.
            return null
        }
    }
}
