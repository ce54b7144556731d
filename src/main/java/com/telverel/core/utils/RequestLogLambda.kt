/*
 * Builds the extras for the "completed" log in dispatchResults. It nests the granted and denied
 * lists under "permissions" and the context and explanation flags under "configuration".
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

internal class RequestLogLambda(
    private val granted: List<String>,
    private val denied: List<String>,
    private val requester: PermissionRequester,
    private val explanation: String?
) : (Logger.ExtrasBuilder) -> Unit {
    override fun invoke(extras: Logger.ExtrasBuilder) {
        extras.addNested(
            "permissions",
            GrantedDeniedLogLambda(granted, denied)
        )
        extras.addNested(
            "configuration",
            ConfigurationLogLambda(requester, explanation)
        )
    }
}
