/*
 * Writes the message from a successful push token call to Timber.
 */
package com.telverel.webcontainer

import timber.log.Timber

object PushTokenSuccessLambda : Function1<String, Unit> {
    override operator fun invoke(message: String) {
        Timber.e("Push token success: $message")
    }
}
