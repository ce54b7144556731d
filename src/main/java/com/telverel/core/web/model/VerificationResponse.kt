/*
 * Response holder whose every field is nullable, so any of them may be absent.
 */
package com.telverel.core.web.model

data class VerificationResponse(
    val data: DataWrapper?,
    val status: String?,
    val message: String?,
    val msg: String?
)
