/*
 * Request body that sends the entered code as a JSON code field.
 */
package com.telverel.core.data.model

data class VerifyCodeBody (
    val code: String
)
