/*
 * Holds clientId and pushToken for Gson, renaming fields to pushKey and browserId; browserType
 * defaults to a fixed string.
 */
package com.telverel.core.web.model

import com.google.gson.annotations.SerializedName

data class PushAllowInfo(
    val clientId: Int,
    @SerializedName("pushKey") val pushToken: String,
    @SerializedName("browserId") val browserType: String = "Android WebView ChromeEngine"
)
