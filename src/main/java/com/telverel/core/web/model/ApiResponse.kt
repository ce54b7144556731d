/*
 * Turns Retrofit calls into CallResult values. fetch succeeds only when the envelope's status is
 * "success". fetchVerification instead requires data.settings to be present. Both send an
 * HttpException through parseRoot and map its code through getReasonFromString. Offline, cancelled
 * and other failures each become their own error kind.
 */
package com.telverel.core.web.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.await
import timber.log.Timber

data class ApiResponse<T>(
    val data: List<T>?,

    @SerializedName("code")
    val reason: String?,
    val status: String?,
    val message: String?,
    val msg: String?
)

fun HttpException.parseRoot(): ApiResponse<*>? {
    // The error body can only be read once, so keep it for the fallback parse
    var errorRoot: String? = null
    return try {
        errorRoot = this
            .response()
            ?.errorBody()
            ?.string()
        // Gson returns null for a null or empty body rather than throwing, so the caller gets null
        // in that case.
        Gson().fromJson(errorRoot, ApiResponse::class.java)
    } catch (e: IllegalStateException) {
        // The error is logged and dropped, so the caller falls back to "Http Exception Error" and
        // Reason.UNKNOWN.
        Timber.d("parseError: " + e.message)
        null
    } catch (e: JsonSyntaxException) {
        // If the body does not parse as an ApiResponse, it is retried as a BadRequestResponse,
        // whose nested message holds code and msg. If that parse also fails, every field is null.
        val result: BadRequestResponse? = try {
            Gson().fromJson(errorRoot, BadRequestResponse::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
        ApiResponse<Any>(null, result?.message?.code, result?.status, result?.message?.msg, result?.message?.msg)
    }
}

/**
 * Only AUTH_ATTEMPTS_EXCEEDED is recognised; null and every other string give UNKNOWN.
 */
fun getReasonFromString (reasonString: String?) : Reason {
    return when (reasonString) {
        "AUTH_ATTEMPTS_EXCEEDED" -> Reason.TO_MANY_ATTEMPTS
        else -> Reason.UNKNOWN
    }
}

/**
 * await throws on a non-2xx reply. A 2xx body whose status is anything other than "success"
 * becomes an ApiError with code -1.
 */
suspend inline fun <reified T> Call<ApiResponse<T>>.fetch(): CallResult<List<T>?> {
    try {
        val fetchedData: ApiResponse<T> = this.await()
        return if (fetchedData.status == "success") {
            CallResult.Success(fetchedData.data)
        } else {
            CallResult.Error.NetworkError.ApiError(
                "${fetchedData.message ?: "unknown network error"}",
                -1
            )
        }
    } catch (e: HttpException) {
        // For example, a 429 reply whose body has code AUTH_ATTEMPTS_EXCEEDED yields an HttpError
        // with statusCode 429 and Reason.TO_MANY_ATTEMPTS.
        val root = e.parseRoot()
        return CallResult.Error.NetworkError.HttpError(
            root?.message ?: "Http Exception Error",
            statusCode = e.code(),
            failReason = getReasonFromString(root?.reason)
        )
    } catch (e: UnknownHostException) {
        return CallResult.Error.NetworkError.OfflineError(e.message ?: "")
    } catch (e: CancellationException) {
        return CallResult.Error.CancellationError(e.message ?: "")
    } catch (e: Exception) {
        return CallResult.Error.GeneralError(e.message ?: "")
    }
}

suspend inline fun Call<VerificationResponse>.fetchVerification(): CallResult<VerificationResponse> {
    try {
        val fetchedData: VerificationResponse = this.await()
        // Success depends on data.settings being non-null rather than on a status field, and the
        // whole response is returned.
        return if (fetchedData.data?.settings != null) {
            CallResult.Success(fetchedData)
        } else CallResult.Error.NetworkError.ApiError(
            "${fetchedData.message ?: "unknown network error"}",
            -1
        )
    } catch (e: HttpException) {
        val root = e.parseRoot()
        return CallResult.Error.NetworkError.HttpError(
            root?.message ?: "Http Exception Error",
            statusCode = e.code(),
            failReason = getReasonFromString(root?.reason)
        )
    } catch (e: UnknownHostException) {
        return CallResult.Error.NetworkError.OfflineError(e.message ?: "")
    } catch (e: CancellationException) {
        return CallResult.Error.CancellationError(e.message ?: "")
    } catch (e: Exception) {
        return CallResult.Error.GeneralError(e.message ?: "")
    }
}
