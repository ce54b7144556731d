/*
 * Invoked with an ExtrasBuilder, it passes its stored permission key and value lists to
 * putPermissions as they are.
 */
package com.telverel.webcontainer

import com.telverel.core.logging.Logger.ExtrasBuilder

class StoragePermissionsDeniedExtras(
    private val keys: List<String>,
    private val values:
            List<String>) : Function1<ExtrasBuilder, Unit> {
    override operator fun invoke(extras: ExtrasBuilder) {
        extras.putPermissions(keys, values)
    }
}
