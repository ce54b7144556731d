package com.telverel.core.utils

internal class LaunchCameraLambda(
    private val picker: FilePicker,
    private val builder: FilePicker.PickerBuilder
) : (FilePicker.PickerState) -> Unit {
    /**
     * Uses builder.state's fileChooserParams; the state argument is not read.
     */
    override fun invoke(state: FilePicker.PickerState) {
        builder.state.fileChooserParams?.let { picker.documentLauncher?.launch(it) }
    }
}
