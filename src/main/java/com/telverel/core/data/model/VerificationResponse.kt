/*
 * Verification reply whose settings object may be absent, which leaves settings null.
 */
package com.telverel.core.data.model

data class VerificationResponse (
    val settings: Settings?
) {
    data class Settings(
        val type: String
    )
}
