/*
 * Handles a permission result for a media pick. It cancels only when no permission was granted, so
 * a partial grant still passes the state to onReady.
 */
package com.telverel.core.utils

import timber.log.Timber

class PermissionGrantedHandler(
    private val picker: FilePicker.Picker,
    val onReady: LaunchMediaPickerLambda
) : (List<String>, List<String>) -> Unit {

    override fun invoke(granted: List<String>, denied: List<String>) {
        if (granted.isEmpty()) {
            Timber.w("Permissions denied, cancelling")
            picker.builder.state.onCancelled?.invoke()
            picker.onCancelled()
        } else {
            Timber.d("Permissions granted, presenting picker")
            onReady(picker.builder.state)
        }
    }
}
