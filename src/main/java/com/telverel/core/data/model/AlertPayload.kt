package com.telverel.core.data.model

import s8.b_2

data class AlertPayload @JvmOverloads constructor(
    @b_2("title") var title: String? = null,
    @b_2("message") var message: String? = null
)
