/*
 * Gson model holding a single url field read from the JSON key url.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

class DownloadPayload(@field:SerializedName("url") val url: String)
