/*
 * Builds the extras for PermissionRequester's "requesting" log. It nests the requested, granted
 * and denied lists under "permissions" and the rationale flags under "configuration";
 * requestPermissions passes its notGranted list as denied.
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

internal class RequestDetailsLogLambda(
    private val requested: List<String>,
    private val granted: List<String>,
    private val denied: List<String>,
    private val rationaleNeeded: Boolean,
    private val rationale: String?
) : (Logger.ExtrasBuilder) -> Unit {
    override fun invoke(extras: Logger.ExtrasBuilder) {
        extras.addNested(
            "permissions",
            PermissionsStateLogLambda(requested, granted, denied)
        )
        extras.addNested(
            "configuration",
            RationaleLogLambda(rationaleNeeded, rationale)
        )
    }
}
