/*
 * Once called with the state, prepares a video capture file and launches the video launcher on its
 * Uri.
 */
package com.telverel.core.utils

class VideoCaptureHandler(
    val picker: FilePicker
) : (FilePicker.PickerState) -> Unit {
    override fun invoke(state: FilePicker.PickerState) {
        state.prepareCaptureFile(true)
        state.capturedUri?.let {
            picker.videoLauncher?.launch(
                it
            )
        }
    }
}
