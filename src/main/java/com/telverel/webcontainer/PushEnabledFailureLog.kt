/*
 * Extras callback that attaches the throwable under a fixed key; a null error adds nothing.
 */
package com.telverel.webcontainer

import com.telverel.core.logging.Logger.ExtrasBuilder

class PushEnabledFailureLog(private val error: Throwable?) : Function1<ExtrasBuilder, Unit> {
    override operator fun invoke(extras: ExtrasBuilder) {
        error?.let { extras.putThrowable("Push status message", it) }
    }
}
