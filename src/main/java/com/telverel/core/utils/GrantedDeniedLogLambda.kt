/*
 * Writes granted and denied permission lists into log extras; RequestLogLambda nests this group
 * under "permissions".
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

class GrantedDeniedLogLambda(
    private val granted: List<String>,
    private val denied: List<String>
) : (Logger.ExtrasBuilder) -> Unit {
    override fun invoke(extras: Logger.ExtrasBuilder) {
        extras.put("granted", granted)
        extras.put("denied", denied)
    }
}
