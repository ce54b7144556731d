/*
 * Launches the picker's mediaLauncher with the state's accept types, or an empty array when null.
 */
package com.telverel.core.utils

internal class RequestPermissionsLambda(
    private val picker: FilePicker
) : (FilePicker.PickerState) -> Unit {
    override fun invoke(state: FilePicker.PickerState) {
        picker.mediaLauncher?.launch(state.acceptTypes ?: emptyArray())
    }
}
