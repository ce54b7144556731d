package com.telverel.core.utils

internal class LaunchCameraLambda(
    private val picker: FilePicker,
    private val builder: FilePicker.PickerBuilder
) : (FilePicker.PickerState) -> Unit {
    /**
     * Captures into builder.state's capture file; the state argument is not read.
     */
    override fun invoke(state: FilePicker.PickerState) {
        builder.state.prepareCaptureFile(false)
        builder.state.capturedUri?.let { picker.photoLauncher?.launch(it) }
    }
}
