/*
 * Fills log extras with two flags about a permission request: whether the requester currently
 * holds a context and whether the explanation text is non-empty.
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

internal class ConfigurationLogLambda(
    private val requester: PermissionRequester,
    private val explanation: String?
) : (Logger.ExtrasBuilder) -> Unit {
    override fun invoke(extras: Logger.ExtrasBuilder) {
        extras.put("is_handling_possible", requester.context != null)
        extras.put(
            "is_explanation_available",
            !explanation.isNullOrEmpty()
        )
    }
}
