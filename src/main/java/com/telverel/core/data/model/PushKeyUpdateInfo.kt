/*
 * Pairs a key id with a non-null token serialized as push_key.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

data class PushKeyUpdateInfo (
    val id: Int,
    @SerializedName("push_key") val pushToken: String,
)
