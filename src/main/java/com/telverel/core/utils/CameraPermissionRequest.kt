package com.telverel.core.utils

import com.telverel.core.logging.Logger

/**
 * The "take video" option: asks for the camera, then records into a new capture file.
 */
class CameraPermissionRequest(val filePicker: FilePicker, val builder: FilePicker.PickerBuilder) : () -> Unit {
    override fun invoke() {
        Logger.info(filePicker, "video", LogResultLambda(builder))
        filePicker.createPicker(builder)
            .checkPermissionsAndPick(arrayOf(android.Manifest.permission.CAMERA), VideoCaptureHandler(filePicker))
    }
}
