/*
 * Models a bad-request reply body read by Gson, where the JSON key "code" fills the reason
 * property.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

data class BadRequestResponse(
    val status: String?,
    @SerializedName("code") val reason: String?,
    val message: BadRequestMessage?,
)
