/*
 * Gson-mapped push key record with id, nullable push_key, device_type and browser_type JSON
 * fields.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

data class PushKeyInfo (
    val id: Int,
    @SerializedName("push_key") val pushToken: String?,
    @SerializedName("device_type") val deviceType: String,
    @SerializedName("browser_type") val browserType: String,
)
