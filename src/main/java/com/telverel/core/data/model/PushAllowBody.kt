/*
 * Nests a PushAllowInfo built from the constructor arguments under the JSON key data.
 */
package com.telverel.core.data.model

import com.google.gson.annotations.SerializedName

class PushAllowBody(clientId: Int, pushToken: String) {
    @field:SerializedName("data")
    private var body: PushAllowInfo = PushAllowInfo(clientId, pushToken)
}
