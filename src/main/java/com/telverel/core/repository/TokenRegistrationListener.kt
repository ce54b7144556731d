/*
 * Resumes the coroutine suspended in ChatRepository.login once push token registration finishes,
 * and this result is what login returns to its caller.
 */
package com.telverel.core.repository

import com.telverel.core.data.model.CallResult
import com.cometchat.pro.core.CometChat
import com.cometchat.pro.exceptions.CometChatException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import timber.log.Timber

class TokenRegistrationListener(
        private val continuation: Continuation<CallResult<Any>>
) : CometChat.CallbackListener<String>() {
    override fun onError(e: CometChatException) {
        Timber.e(e, "Token registration failed")
        // The exception's string form is built into the message, so the caller sees the library's
        // error details.
        continuation.resume(CallResult.Error.GeneralError("Failed registering device token: $e"))
    }

    override fun onSuccess(res: String) {
        Timber.i("Token registration succeeded")
        continuation.resume(CallResult.Success(true))
    }
}
