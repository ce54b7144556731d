/*
 * Gson body pairing a contact id with a sender id under matching JSON keys.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

data class ChatDeliveryBody(
    @field:SerializedName("contactId") val contactId: String,
    @field:SerializedName("senderCCId") val senderCCId: String
)
