/*
 * Gson model carrying an optional notificationNumber, null by default.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

data class NotificationNumberPayload(@field:SerializedName("notificationNumber") var notificationNumber: Int? = null)
