/*
 * Request body carrying one id and push token pair, serialized by Gson under "update".
 */
package com.telverel.core.web.model

import com.google.gson.annotations.SerializedName

class UpdatePushKeyBody(id: Int, pushToken: String) {

    @JvmField
    @SerializedName(value = "update")
    var appInstanceInfo: Array<PushKeyUpdateInfo> = arrayOf(PushKeyUpdateInfo(id, pushToken))
}
