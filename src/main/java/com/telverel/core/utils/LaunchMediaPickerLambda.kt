/*
 * Opens the system photo picker for images and videos through the picker's pickerLauncher; if that
 * launcher is null nothing launches, and the state argument is never read.
 */
package com.telverel.core.utils

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

class LaunchMediaPickerLambda(
    private val picker: FilePicker
) : (FilePicker.PickerState) -> Unit {
    override fun invoke(state: FilePicker.PickerState) {
        picker.pickerLauncher?.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
        )
    }
}
