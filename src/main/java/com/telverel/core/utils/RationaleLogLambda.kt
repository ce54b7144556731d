/*
 * Logs whether a rationale is needed and whether rationale text is non-empty;
 * RequestDetailsLogLambda nests these flags under "configuration".
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

internal class RationaleLogLambda(
    private val rationaleNeeded: Boolean,
    private val rationale: String?
) : (Logger.ExtrasBuilder) -> Unit {
    override fun invoke(extras: Logger.ExtrasBuilder) {
        extras.put("is_rationale_needed", rationaleNeeded)
        extras.put(
            "is_rationale_provided",
            !rationale.isNullOrEmpty()
        )
    }
}
