/*
 * Logs the app's current contact in to the chat library in stages: fetch chat info from the
 * backend, initialize the library for that info's app id and region, log the chat user in with its
 * auth token, then register the device token for push notifications. Each library callback is
 * wrapped in suspendCoroutine with a listener that resumes with a CallResult, so the stages run in
 * order and the first Error ends the chain. Shared preferences hold the last used app id, region
 * and user auth token, which let later calls skip init or login when they still match.
 */
package com.telverel.core.repository

import android.content.Context
import com.telverel.core.data.API
import com.telverel.core.data.SharedPreferencesManager
import com.telverel.core.data.model.CallResult
import com.telverel.core.data.model.ChatInfo
import com.telverel.core.data.model.fetch
import com.cometchat.pro.core.AppSettings
import com.cometchat.pro.core.CometChat
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

class ChatRepository(
        context: Context,
        val api: API,
        val sharedPrefs: SharedPreferencesManager
) {
    /**
     * Keeping the application context means a short-lived context such as an Activity is not held
     * by this repository.
     */
    private val context = context.applicationContext

    suspend fun login(deviceToken: String): CallResult<Any> {
        suspend fun handleChatLogin(chatInfo: ChatInfo): CallResult<Any> {
            return when (val loginResult = loginChatUser(chatInfo)) {
                is CallResult.Error -> loginResult
                is CallResult.Success -> {
                    Timber.i("Registering device token")

                    // The push registration result becomes the result of login, so a failed
                    // registration returns an Error even though the chat login itself succeeded.
                    suspendCoroutine { continuation ->
                        CometChat.registerTokenForPushNotification(
                                deviceToken,
                                TokenRegistrationListener(continuation)
                        )
                    }
                }
            }
        }

        suspend fun handleChatInitSuccess(success: CallResult.Success<List<ChatInfo>>): CallResult<Any> {
            Timber.i("Chat info fetched")
            // Only the first entry of the fetched list is used; a null or empty list ends the flow
            // before the library is touched.
            val chatInfo = success.data?.firstOrNull() ?: run {
                Timber.d("No chat info available, exiting")
                return CallResult.Error.GeneralError("Missing chat info")
            }

            // Init is skipped only when the library is initialized and both the saved app id and
            // region equal the fetched ones; a change in either forces init with the new values.
            val initResult: CallResult<Any> = suspendCoroutine { continuation ->
                if (CometChat.isInitialized() &&
                        sharedPrefs.chatAppId == chatInfo.appId &&
                        sharedPrefs.chatAppReqion == chatInfo.region
                ) {
                    Timber.i("Chat already initialized")
                    continuation.resume(CallResult.Success(true))
                } else {
                    Timber.i("Initializing chat library")
                    // The values are saved before init completes; an init Error clears chatAppId
                    // below, so the next login cannot match and tries init again.
                    sharedPrefs.chatAppId = chatInfo.appId
                    sharedPrefs.chatAppReqion = chatInfo.region
                    CometChat.init(
                            context,
                            chatInfo.appId,
                            AppSettings.AppSettingsBuilder()
                                    .setRegion(chatInfo.region)
                                    .autoEstablishSocketConnection(false)
                                    .build(),
                            ChatInitListener(continuation)
                    )
                }
            }

            return when (initResult) {
                is CallResult.Error -> initResult.also { sharedPrefs.chatAppId = null }
                is CallResult.Success -> handleChatLogin(chatInfo)
            }
        }

        Timber.i("Logging in to chat library")

        // Both contact fields must be present in saved prefs; if either is missing,
        // NotLoggedInError is returned without calling the backend.
        val contactId = sharedPrefs.telverelApp?.contactId ?: return CallResult.Error.NotLoggedInError()
        val contactAuthCode = sharedPrefs.telverelApp?.contactAuthCode
                ?: return CallResult.Error.NotLoggedInError()

        val result = api.chatInfo(contactAuthCode, contactId).fetch()

        return when (result) {
            is CallResult.Error -> {
                // A backend failure is tolerated when the library is initialized and a chat auth
                // token is saved, and Success(false) tells the caller that the earlier session was
                // kept.
                if (CometChat.isInitialized() && sharedPrefs.chatUserAuthToken != null) {
                    Timber.d("Failed getting chat info from backend, but already logged in to chat library: $result")
                    CallResult.Success(false)
                } else {
                    Timber.d("Failed getting chat info: $result")
                    result
                }
            }

            is CallResult.Success -> handleChatInitSuccess(result)
        }
    }

    /**
     * Reuses the current session when a user is logged in and the saved token equals
     * chatInfo.authToken; otherwise any logged-in user is logged out first, then login runs with
     * the fetched token.
     */
    suspend fun loginChatUser(chatInfo: ChatInfo): CallResult<Any> {
        val loggedInUser = CometChat.getLoggedInUser()
        val loggedInAuthToken = sharedPrefs.chatUserAuthToken

        if (loggedInUser != null && loggedInAuthToken == chatInfo.authToken) {
            Timber.i("User already logged in")
            return CallResult.Success(true)
        }

        Timber.i("Logging in chat user")
        if (loggedInUser != null) {
            // The logout result is not checked; login goes on either way
            suspendCoroutine<CallResult<Any>> { continuation ->
                Timber.i("Logging out user")
                // Clearing all three saved values means a later login must init and log in again,
                // even if this logout fails.
                sharedPrefs.chatAppId = null
                sharedPrefs.chatAppReqion = null
                sharedPrefs.chatUserAuthToken = null

                if (!CometChat.isInitialized()) {
                    Timber.i("Library not initialized, user not logged in")
                    continuation.resume(CallResult.Success(true))
                } else if (CometChat.getLoggedInUser() == null) {
                    Timber.i("Already logged out")
                    continuation.resume(CallResult.Success(true))
                } else {
                    CometChat.logout(LogoutListener(continuation))
                }
            }
        }

        // The token is saved before login and cleared by the also block on Error, so it stays
        // saved only after a successful login.
        sharedPrefs.chatUserAuthToken = chatInfo.authToken

        return suspendCoroutine<CallResult<Any>> { continuation ->
            CometChat.login(chatInfo.authToken, ChatLoginListener(continuation))
        }.also { if (it is CallResult.Error) sharedPrefs.chatUserAuthToken = null }
    }
}
