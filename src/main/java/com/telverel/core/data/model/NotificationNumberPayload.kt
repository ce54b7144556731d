package com.telverel.core.data.model

import s8.b_2

/**
 * The count is nullable and defaults to null, so the payload can be built with no arguments.
 */
data class NotificationNumberPayload(@field:b_2("notificationNumber") var notificationNumber: Int? = null)
