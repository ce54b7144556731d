package com.telverel.core.data.model

import s8.b_2

/**
 * The arguments are only wrapped into a private PushAllowInfo annotated as data.
 */
class PushAllowBody(clientId: Int, pushToken: String) {
    @field:b_2("data")
    private var body: PushAllowInfo = PushAllowInfo(clientId, pushToken)
}
