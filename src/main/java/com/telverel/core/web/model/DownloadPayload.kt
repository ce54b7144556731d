/*
 * Carries one url string, which Gson serializes under the JSON key "url".
 */
package com.telverel.core.web.model

import com.google.gson.annotations.SerializedName

class DownloadPayload(@SerializedName("url") val url: String)
