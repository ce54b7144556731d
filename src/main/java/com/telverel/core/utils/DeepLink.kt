/*
 * Immutable value holding a link URL, an optional push type and a push flag.
 */
package com.telverel.core.utils

data class DeepLink(
    val url: String,
    val pushType: String?,
    val isPush: Boolean
)
