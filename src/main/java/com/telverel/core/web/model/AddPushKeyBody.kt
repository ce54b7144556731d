/*
 * Request body that registers one push token inside the "add" array. Each entry also carries a
 * device type, built from the manufacturer and SDK level, and a fixed browser label.
 */
package com.telverel.core.web.model

import android.os.Build

import com.google.gson.annotations.SerializedName

class AddPushKeyBody(pushToken: String) {
    @SerializedName("add")
    var appInstanceInfo: Array<Info> = arrayOf(Info(pushToken))
    data class Info(
        @SerializedName("push_key")
        val pushToken: String,
        @SerializedName("device_type")
        val deviceType: String = Build.MANUFACTURER+" SDK:"+Build.VERSION.SDK_INT,
        @SerializedName("browser_type")
        val browserType: String = "Android WebView ChromeEngine"
    )
}
