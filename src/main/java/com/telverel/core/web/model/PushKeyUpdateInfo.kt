/*
 * Pairs an id with a non-null pushToken, which Gson writes as push_key.
 */
package com.telverel.core.web.model

import com.google.gson.annotations.SerializedName

data class PushKeyUpdateInfo(val id: Int,
                             @SerializedName("push_key") val pushToken: String)
