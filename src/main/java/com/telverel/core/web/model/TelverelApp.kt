/*
 * Describes one client app: its message link and favicon, the contact's auth cookie and code, two
 * timestamps, and optional button colours read from btnBgColor and btnTxtColor.
 */
package com.telverel.core.web.model

import com.google.gson.annotations.SerializedName

data class TelverelApp(
    val clientId           : Int,
    val clientName         : String,
    val domain             : String,
    val messageId          : Int,
    val messageFaviconUrl  : String,
    val messageLink        : String,
    val contactId          : Int,
    val contactDepartment  : String,
    val contactTitle       : String,
    val contactAuthCookieKey  : String,
    val contactAuthCookieValue: String,
    val contactAuthCode       : String,
    val contactLastActive     : Long,
    val lastRetrieved         : Long,
    @SerializedName("btnBgColor")
    val bgColor              : String?,
    @SerializedName("btnTxtColor")
    val fgColor               : String?
)


/**
 * A null receiver gives null. Only the first slash is stripped: "/inbox/5" becomes "inbox/5" and
 * "//x" becomes "/x".
 */
fun TelverelApp?.link(): String? = when {
    this == null -> null
    messageLink.startsWith("/") -> messageLink.removeRange(0, 1)
    else -> messageLink
}
