/*
 * Wraps the outcome of a call as either Success, carrying typed data, or an Error, carrying a
 * numeric code, a message and a Reason. Error subtypes without an HTTP status use code 0.
 * NetworkError subtypes pass their status code through as the code.
 */
package com.telverel.core.data.model

import java.net.HttpURLConnection

sealed class CallResult<out T> {
    data class Success<out R>(val data: R) : CallResult<R>()

    sealed class Error(val code: Int, val message: String, val reason: Reason = Reason.UNKNOWN) :
        CallResult<Nothing>() {
        data class CancellationError(val errorMessage: String) : Error(0, errorMessage)
        data class GeneralError(val errorMessage: String) : Error(0, errorMessage)
        data class NotLoggedInError(val errorMessage: String = "Not logged in") :
            Error(0, errorMessage)

        sealed class NetworkError(
            errorMessage: String,
            statusCode: Int,
            reason: Reason = Reason.UNKNOWN,
        ) :
            Error(statusCode, errorMessage, reason) {
            data class ApiError(val errorMessage: String, val statusCode: Int) :
                NetworkError(errorMessage, statusCode)

            /**
             * When no status is given, an offline failure reports HTTP 502 (bad gateway) as its
             * code.
             */
            data class OfflineError(
                val errorMessage: String,
                val statusCode: Int = HttpURLConnection.HTTP_BAD_GATEWAY
            ) : NetworkError(errorMessage, statusCode)

            /**
             * Only this subtype sets a Reason; every other Error keeps UNKNOWN.
             */
            data class HttpError(val errorMessage: String, val statusCode: Int, val failReason: Reason) :
                NetworkError(errorMessage, statusCode, failReason)
        }
    }

    enum class Reason {
        TOO_MANY_ATTEMPTS,
        UNKNOWN
    }
}
