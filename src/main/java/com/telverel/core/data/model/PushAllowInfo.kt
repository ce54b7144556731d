package com.telverel.core.data.model

import s8.b_2

/**
 * Only clientId is unannotated. browserType defaults to a fixed engine string, annotated as
 * browserId.
 */
data class PushAllowInfo(val clientId: Int, @field:b_2("pushKey") val pushToken: String,
                         @field:b_2("browserId") val browserType: String = "Android WebView ChromeEngine")
