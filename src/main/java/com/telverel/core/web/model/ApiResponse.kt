package com.telverel.core.web.model

import com.google.gson.annotations.SerializedName

/**
 * JSON "code" lands in reason; every field is nullable, including data.
 */
data class ApiResponse<T>(
    val data: List<T>?,

    @SerializedName("code")
    val reason: String?,
    val status: String?,
    val message: String?,
    val msg: String?
)
