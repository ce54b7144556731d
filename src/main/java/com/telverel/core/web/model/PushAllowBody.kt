/*
 * Builds a PushAllowInfo from clientId and pushToken and nests it under the JSON key "data".
 */
package com.telverel.core.web.model

import com.google.gson.annotations.SerializedName

class PushAllowBody(clientId: Int, pushToken: String) {

    @SerializedName("data")
    var body: PushAllowInfo = PushAllowInfo(clientId, pushToken)
}
