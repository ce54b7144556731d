package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

data class TelverelApp(
    val clientId: Int,
    val clientName: String,
    val domain: String,
    val messageId: Int,
    val messageFaviconUrl: String,
    val messageLink: String,
    val contactId: Int,
    val contactDepartment: String,
    val contactTitle: String,
    val contactAuthCookieKey: String,
    val contactAuthCookieValue: String,
    val contactAuthCode: String,
    val contactLastActive: Long,
    val lastRetrieved: Long,
    @SerializedName("btnBgColor") val bgColor: String?,
    @SerializedName("btnTxtColor") val fgColor: String?
) {
    private fun sanitizedDomain() = domain.removeSuffix("/")
    private fun sanitizedLink() = messageLink.removePrefix("/")
    /**
     * Only one trailing slash on domain and one leading slash on messageLink are dropped, so "a/"
     * and "/b" give "a/b".
     */
    fun domainWithLink() = listOf(sanitizedDomain(), sanitizedLink()).joinToString(separator = "/")
}
