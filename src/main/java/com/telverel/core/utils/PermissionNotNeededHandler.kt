package com.telverel.core.utils

import applog.AppLog

class PermissionNotNeededHandler(
    val picker: FilePicker.Picker,
    val onReady: LaunchDocumentsLambda
) : (List<String>, List<String>) -> Unit {

    override fun invoke(granted: List<String>, denied: List<String>) {
        AppLog.debug("Permissions not needed, presenting picker")
        // Both lists are ignored; the picker opens whatever the permission outcome.
        onReady(picker.builder.state)
    }
}
