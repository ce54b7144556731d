/*
 * Turns the chat library's login callback into a CallResult that resumes the coroutine waiting in
 * loginChatUser.
 */
package com.telverel.core.repository

import com.telverel.core.data.model.CallResult
import com.cometchat.pro.core.CometChat
import com.cometchat.pro.exceptions.CometChatException
import com.cometchat.pro.models.User
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import timber.log.Timber

class ChatLoginListener(
        private val continuation: Continuation<CallResult<Any>>
) : CometChat.CallbackListener<User>() {
    override fun onError(e: CometChatException) {
        Timber.e(e, "Failed logging in to chat")
        continuation.resume(CallResult.Error.GeneralError("Failed logging in to chat: $e"))
    }

    override fun onSuccess(user: User) {
        Timber.i("Logged in to chat")
        // The data here is the logged-in User object rather than true, and loginChatUser returns
        // it to its caller unchanged.
        continuation.resume(CallResult.Success(user))
    }
}
