package com.telverel.core.utils

internal class LaunchDocumentsLambda(
    private val picker: FilePicker,
    private val builder: FilePicker.PickerBuilder
) : (FilePicker.PickerState) -> Unit {
    override fun invoke(state: FilePicker.PickerState) {
        // Launches with builder.state's fileChooserParams, not those of the passed state.
        picker.documentLauncher?.launch(builder.state.fileChooserParams)
    }
}
