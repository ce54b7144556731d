/*
 * Represents a call's outcome as a Success with data or an Error with a code, message and Reason,
 * so callers can handle it with an exhaustive when.
 */
package com.telverel.core.web.model

import java.net.HttpURLConnection

sealed class CallResult<out T> {
  data class Success<out T>(val data: T) : CallResult<T>()

  /**
   * With covariant T, Error extends CallResult<Nothing> so it fits any CallResult<T>.
   */
  sealed class Error(val code: Int, val message: String, val reason: Reason = Reason.UNKNOWN) : CallResult<Nothing>() {
    sealed class NetworkError(message: String, code: Int, reason: Reason = Reason.UNKNOWN) : Error(code, message, reason) {
      data class ApiError(val errorMessage: String, val statusCode: Int) : NetworkError(errorMessage, statusCode)
      /**
       * Only HttpError sets a Reason; the other network errors keep UNKNOWN.
       */
      data class HttpError(val errorMessage: String, val statusCode: Int, val failReason: Reason) : NetworkError(errorMessage, statusCode, failReason)
      data class OfflineError(val errorMessage: String, val statusCode: Int = HttpURLConnection.HTTP_BAD_GATEWAY) : NetworkError(errorMessage, statusCode)
    }
    /**
     * Non-network errors use code 0 and reason UNKNOWN.
     */
    data class GeneralError(val errorMessage: String) : Error(0, errorMessage)
    data class NotLoggedInError(val errorMessage: String) : Error(0, errorMessage)
    data class CancellationError(val errorMessage: String) : Error(0, errorMessage)
  }
}
