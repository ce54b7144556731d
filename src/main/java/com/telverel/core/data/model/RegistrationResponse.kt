/*
 * Registration reply carrying requestId, which Gson reads from the JSON requestId key.
 */
package com.telverel.core.data.model

data class RegistrationResponse (
    val requestId: String
)
