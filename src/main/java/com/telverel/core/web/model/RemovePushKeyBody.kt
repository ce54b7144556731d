/*
 * Request body asking to remove one push token for the given id.
 */
package com.telverel.core.web.model

import com.google.gson.annotations.SerializedName

class RemovePushKeyBody(id: Int, pushToken: String) {

    @JvmField
    @SerializedName(value = "remove")
    var appInstanceInfo: Array<PushKeyUpdateInfo> = arrayOf(PushKeyUpdateInfo(id, pushToken))
}
