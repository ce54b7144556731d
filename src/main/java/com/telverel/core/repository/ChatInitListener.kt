/*
 * Bridges the chat library's init callback into a suspended coroutine, so the suspendCoroutine
 * call that created this listener returns a CallResult.
 */
package com.telverel.core.repository

import com.telverel.core.data.model.CallResult
import com.cometchat.pro.core.CometChat
import com.cometchat.pro.exceptions.CometChatException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import timber.log.Timber

class ChatInitListener(
        private val continuation: Continuation<CallResult<Any>>
) : CometChat.CallbackListener<String>() {
    override fun onError(e: CometChatException) {
        Timber.e(e, "Failed initializing chat library")
        // Either callback resumes the stored continuation; a second resume on the same
        // continuation would throw IllegalStateException.
        continuation.resume(CallResult.Error.GeneralError("Failed initializing chat library: $e"))
    }

    override fun onSuccess(res: String) {
        Timber.i("Chat library initialized")
        continuation.resume(CallResult.Success(true))
    }
}
