/*
 * On a push-token failure, logs the throwable via Timber and warns through Logger with it attached
 * as extras.
 */
package com.telverel.webcontainer

import com.telverel.core.logging.Logger
import timber.log.Timber

class PushTokenErrorHandler(private val fragment: WebContainerFragment) : Function1<Throwable, Unit> {
    override operator fun invoke(t: Throwable) {
        Timber.e(t, "Push token failed")
        Logger.warn(fragment, "message failed", PushTokenMessageLog(t))
    }
}
