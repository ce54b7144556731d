package com.telverel.core.data.model

import s8.b_2

/**
 * Both ids are non-null with no defaults, so every instance needs both.
 */
data class ChatDeliveryBody(
    @field:b_2("contactId") val contactId: String,
    @field:b_2("senderCCId") val senderCCId: String
)
