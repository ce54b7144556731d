package com.telverel.core.data.model

import s8.b_2

/**
 * Every field is nullable, so callers must handle any being absent.
 */
data class ApiResponse<T : Any>(
    val data: T?,
    @b_2("code")
    val reason: String?,
    val status: String?,
    val message: String?,
    val msg: String?
)
