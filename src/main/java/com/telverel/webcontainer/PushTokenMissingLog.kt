/*
 * Fixed log extras for a missing push token: one message entry and one reason entry.
 */
package com.telverel.webcontainer

import com.telverel.core.logging.Logger.ExtrasBuilder

object PushTokenMissingLog : Function1<ExtrasBuilder, Unit> {
    override operator fun invoke(extras: ExtrasBuilder) {
        extras.put("message", "Push token not available")
        extras.put("reason", "Push token message")
    }
}
