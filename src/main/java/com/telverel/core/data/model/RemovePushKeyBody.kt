/*
 * Serializes as a remove array holding one entry with an id and a push_key.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

class RemovePushKeyBody (
    id: Int,
    pushToken: String
) {
    @SerializedName("remove")
    private var appInstanceInfo: Array<PushKeyUpdateInfo> = arrayOf(PushKeyUpdateInfo(id,pushToken))
}
