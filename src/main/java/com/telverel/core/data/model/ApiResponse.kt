package com.telverel.core.data.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.telverel.core.di.NoConnectivityException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.await
import timber.log.Timber

/**
 * Every field is nullable, so callers must handle any being absent.
 */
data class ApiResponse<T : Any>(
    val data: T?,
    @SerializedName("code")
    val reason: String?,
    val status: String?,
    val message: String?,
    val msg: String?
)

/**
 * Only status "success" yields Success; any other or missing status becomes ApiError carrying the
 * body's message.
 */
suspend fun<T : Any> Call<ApiResponse<T>>.fetch(): CallResult<T> {
    return try {
        val response = await()
        if (response.status == "success") {
            CallResult.Success(response.data as T)
        } else {
            val errorMessage = response.message ?: "unknown network error"
            // -1 marks a failure reported in the body rather than by an HTTP status.
            CallResult.Error.NetworkError.ApiError(errorMessage, -1)
        }
    } catch (httpException: HttpException) {
        val rootResponse = parseRoot(httpException)
        val msg = rootResponse?.message ?: "Http Exception Error"
        CallResult.Error.NetworkError.HttpError(msg, httpException.code(), parseReason(rootResponse?.reason))
    } catch (exception: NoConnectivityException) {
        CallResult.Error.NetworkError.OfflineError(exception.message ?: "")
    } catch(exception: UnknownHostException) {
        CallResult.Error.NetworkError.OfflineError(exception.message ?: "")
    } catch (exception: ConnectException) {
        CallResult.Error.NetworkError.OfflineError(exception.message ?: "")
    } catch (exception: CancellationException) {
        CallResult.Error.CancellationError(exception.message ?: "")
    } catch (exception: Exception) {
        CallResult.Error.GeneralError(exception.message ?: "")
    }
}

/**
 * Unlike fetch, this returns the body whatever its status, so callers must check status
 * themselves.
 */
suspend fun<T : Any> Call<ApiResponse<T>>.fetchResponse(): CallResult<ApiResponse<T>> {
    return try {
        val response = await()
        CallResult.Success(response)
    } catch (httpException: HttpException) {
        val rootResponse = parseRoot(httpException)
        val msg = rootResponse?.message ?: "Http Exception Error"
        CallResult.Error.NetworkError.HttpError(msg, httpException.code(), parseReason(rootResponse?.reason))
    } catch (exception: NoConnectivityException) {
        CallResult.Error.NetworkError.OfflineError(exception.message ?: "")
    } catch(exception: UnknownHostException) {
        CallResult.Error.NetworkError.OfflineError(exception.message ?: "")
    } catch (exception: ConnectException) {
        CallResult.Error.NetworkError.OfflineError(exception.message ?: "")
    } catch (exception: CancellationException) {
        CallResult.Error.CancellationError(exception.message ?: "")
    } catch (exception: Exception) {
        CallResult.Error.GeneralError(exception.message ?: "")
    }
}

private fun parseRoot(httpException: HttpException): ApiResponse<*>? {
    // Declared outside the try because the error body can be read only once; the fallback reparses
    // this same text.
    var errorJsonString: String? = null
    return try {
        errorJsonString = httpException.response()?.errorBody()?.string()
        // A missing body gives null here, so callers use their default message.
        Gson().fromJson(errorJsonString, ApiResponse::class.java)
    } catch (exception: IllegalStateException) {
        Timber.d("parseError: ${exception.message}")
        null
    } catch (exception: JsonSyntaxException) {
        // Error bodies that don't match ApiResponse are read as BadRequestResponse
        val badRequestResponse = Gson().fromJson(errorJsonString, BadRequestResponse::class.java)

        // Reason is filled from the message's code, so parseReason matches the body's code.
        ApiResponse<Any>(
            data = null,
            reason = badRequestResponse?.message?.code,
            status = badRequestResponse?.status,
            message = badRequestResponse?.message?.msg,
            msg = badRequestResponse?.message?.msg
        )
    }
}

private fun parseReason(reason: String?): CallResult.Reason {
    // Only AUTH_ATTEMPTS_EXCEEDED is recognised; null or any other value maps to UNKNOWN.
    return when(reason) {
        "AUTH_ATTEMPTS_EXCEEDED" -> CallResult.Reason.TOO_MANY_ATTEMPTS
        else -> CallResult.Reason.UNKNOWN
    }
 }
