package com.telverel.core.data.model

import s8.b_2

/**
 * The annotated names chat_app_id and chat_auth_token differ from the property names appId and
 * authToken.
 */
data class ChatInfo(
    @field:b_2("region") val region: String,
    @field:b_2("chat_app_id") val appId: String,
    @field:b_2("chat_auth_token") val authToken: String
)
