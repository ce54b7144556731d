/*
 * Success callback that writes the returned message to the Timber log.
 */
package com.telverel.webcontainer

import timber.log.Timber

object PushEnabledSuccessLambda : Function1<String, Unit> {
    override operator fun invoke(message: String) {
        Timber.e("Push enabled success: $message")
    }
}
