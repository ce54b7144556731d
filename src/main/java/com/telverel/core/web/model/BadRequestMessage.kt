/*
 * Error details nested inside a bad-request response; all three fields may be null.
 */
package com.telverel.core.web.model

data class BadRequestMessage (
    val isError: Boolean?,
    val code: String?,
    val msg: String?
)
