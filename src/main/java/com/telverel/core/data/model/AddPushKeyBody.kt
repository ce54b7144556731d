package com.telverel.core.data.model

import android.os.Build
import com.google.gson.annotations.SerializedName

class AddPushKeyBody(pushToken: String) {

    @SerializedName("add")
    private var appInstanceInfo: Array<Info> = arrayOf(Info(pushToken = pushToken))

    /**
     * Only the token is required; deviceType defaults to manufacturer plus SDK level, read at
     * construction.
     */
    data class Info(
        @SerializedName("push_key") val pushToken: String,
        @SerializedName("device_type") val deviceType: String = "${Build.MANUFACTURER} SDK:${Build.VERSION.SDK_INT}",
        @SerializedName("browser_type") val browserType: String = "Android WebView ChromeEngine",
    )
}
