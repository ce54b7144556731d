/*
 * Push registration fields: pushToken serializes as pushKey, and browserType serializes as
 * browserId, which has a fixed default.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

data class PushAllowInfo(val clientId: Int, @field:SerializedName("pushKey") val pushToken: String,
                         @field:SerializedName("browserId") val browserType: String = "Android WebView ChromeEngine")
