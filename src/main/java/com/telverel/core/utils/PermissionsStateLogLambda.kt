/*
 * Writes the requested, granted and denied permission lists to log extras; RequestDetailsLogLambda
 * nests them under "permissions".
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

internal class PermissionsStateLogLambda(
    private val requested: List<String>,
    private val granted: List<String>,
    private val denied: List<String>
) : (Logger.ExtrasBuilder) -> Unit {
    override fun invoke(extras: Logger.ExtrasBuilder) {
        extras.put("requested", requested)
        extras.put("granted", granted)
        extras.put("denied", denied)
    }
}
