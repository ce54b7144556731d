/*
 * Request body carrying a single code string for verification.
 */
package com.telverel.core.web.model

data class VerifyCodeBody(val code: String)
