/*
 * Same shape as the removal body, but the single-entry array goes under update.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

class UpdatePushKeyBody (
    id: Int,
    pushToken: String
) {
    @SerializedName("update")
    private var appInstanceInfo: Array<PushKeyUpdateInfo> = arrayOf(PushKeyUpdateInfo(id,pushToken))
}
