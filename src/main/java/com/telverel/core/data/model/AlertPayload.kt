package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

data class AlertPayload @JvmOverloads constructor(
    @SerializedName("title") var title: String? = null,
    @SerializedName("message") var message: String? = null
)
