/*
 * Permission callback that ignores both lists and always passes the builder's state to onReady.
 */
package com.telverel.core.utils

import timber.log.Timber

class PermissionNotNeededHandler(
    val picker: FilePicker.Picker,
    val onReady: LaunchDocumentsLambda
) : (List<String>, List<String>) -> Unit {

    override fun invoke(granted: List<String>, denied: List<String>) {
        Timber.d("Permissions not needed, presenting picker")
        onReady(picker.builder.state)
    }
}
