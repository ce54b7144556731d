/*
 * Turns the chat library's logout callback into a CallResult that resumes the coroutine suspended
 * in loginChatUser; on success the library's response string is passed through as the data.
 */
package com.telverel.core.repository

import com.telverel.core.data.model.CallResult
import com.cometchat.pro.core.CometChat
import com.cometchat.pro.exceptions.CometChatException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import timber.log.Timber

class LogoutListener(
        private val continuation: Continuation<CallResult<Any>>
) : CometChat.CallbackListener<String>() {
    override fun onError(e: CometChatException) {
        Timber.e(e, "User logout failed")
        continuation.resume(CallResult.Error.GeneralError("Failed logging out: $e"))
    }

    override fun onSuccess(res: String) {
        Timber.i("User logout succeeded")
        continuation.resume(CallResult.Success(res))
    }
}
