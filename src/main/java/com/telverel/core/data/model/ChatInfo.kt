/*
 * Gson model whose JSON keys chat_app_id and chat_auth_token map onto appId and authToken.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

data class ChatInfo(
    @field:SerializedName("region") val region: String,
    @field:SerializedName("chat_app_id") val appId: String,
    @field:SerializedName("chat_auth_token") val authToken: String
)
