/*
 * Bad-request payload that wraps a BadRequestMessage; Gson reads and writes the reason property
 * under the JSON key "code".
 */
package com.telverel.core.web.model

import com.google.gson.annotations.SerializedName

data class BadRequestResponse (
    val status: String?,
    @SerializedName("code")
    val reason: String?,
    val message: BadRequestMessage?
)
