/*
 * Pads work to a minimum duration measured from construction, suspending only for what remains.
 */
package com.telverel.core.utils

import kotlinx.coroutines.delay

class MinDelay(
    private val durationMillis: Long = 2000L
) {
    private val startTimeMillis: Long = System.currentTimeMillis()

    suspend fun waitRemaining() {
        val elapsed = System.currentTimeMillis() - startTimeMillis
        // Example: with the 2000 ms default and 600 ms elapsed, the delay is 1400 ms; at or past
        // 2000 ms nothing waits.
        val remaining = durationMillis - elapsed
        if (remaining > 0) {
            delay(remaining)
        }
    }
}
