/*
 * Maps the snake_case JSON keys push_key, device_type and browser_type onto fields; only pushToken
 * is declared nullable.
 */
package com.telverel.core.web.model

import com.google.gson.annotations.SerializedName

data class PushKeyInfo(val id: Int,
                       @SerializedName("push_key") val pushToken: String?,
                       @SerializedName("device_type") val deviceType: String,
                       @SerializedName("browser_type") val browserType: String
)
