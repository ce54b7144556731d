package com.telverel.core.data.model

import s8.b_2

/**
 * This is a plain class rather than a data class, so equality is by reference, not by url.
 */
class DownloadPayload(@field:b_2("url") val url: String)
