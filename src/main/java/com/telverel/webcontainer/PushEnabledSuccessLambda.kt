package com.telverel.webcontainer

import logging.logger

/**
 * Logs the message received when enabling push succeeds.
 */
object PushEnabledSuccessLambda : Function1<String, Unit> {
    override operator fun invoke(message: String) {
        logger.e("Push enabled success: $message")
    }
}
