package com.telverel.core.data.model

import android.os.Build
import s8.b_2

class AddPushKeyBody(pushToken: String) {

    @b_2("add")
    private var appInstanceInfo: Array<Info> = arrayOf(Info(pushToken = pushToken))

    /**
     * Only the token is required; deviceType defaults to manufacturer plus SDK level, read at
     * construction.
     */
    data class Info(
        @b_2("push_key") val pushToken: String,
        @b_2("device_type") val deviceType: String = "${Build.MANUFACTURER} SDK:${Build.VERSION.SDK_INT}",
        @b_2("browser_type") val browserType: String = "Android WebView ChromeEngine",
    )
}
