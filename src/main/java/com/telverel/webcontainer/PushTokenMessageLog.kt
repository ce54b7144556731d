/*
 * Adds the throwable to log extras under the push token key, or nothing when it is null.
 */
package com.telverel.webcontainer

import com.telverel.core.logging.Logger.ExtrasBuilder

class PushTokenMessageLog(private val error: Throwable?) : Function1<ExtrasBuilder, Unit> {
    override operator fun invoke(extras: ExtrasBuilder) {
        error?.let { extras.putThrowable("Push token message", it) }
    }
}
