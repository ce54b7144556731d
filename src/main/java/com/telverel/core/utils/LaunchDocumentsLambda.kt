/*
 * Starts the picker's documentLauncher with builder.state's chooser params, skipping if either is
 * null.
 */
package com.telverel.core.utils

class LaunchDocumentsLambda(
    private val picker: FilePicker,
    private val builder: FilePicker.PickerBuilder
) : (FilePicker.PickerState) -> Unit {
    override fun invoke(state: FilePicker.PickerState) {
        builder.state.fileChooserParams?.let { picker.documentLauncher?.launch(it) }
    }
}
