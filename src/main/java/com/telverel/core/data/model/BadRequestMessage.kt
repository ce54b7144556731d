/*
 * Carries the nested error flag, code and message text of a bad-request reply; all three may be
 * null.
 */
package com.telverel.core.data.model

data class BadRequestMessage(
    val isError: Boolean?,
    val code: String?,
    val msg: String?
)
