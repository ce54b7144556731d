package com.telverel.webcontainer

import logging.logger

/**
 * Logs the message received when the push token is obtained.
 */
object PushTokenSuccessLambda : Function1<String, Unit> {
    override operator fun invoke(message: String) {
        logger.e("Push token success: $message")
    }
}
