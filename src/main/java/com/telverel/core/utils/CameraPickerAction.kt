/*
 * Runs a camera capture: it logs the request, asks for the camera permission, then prepares an
 * image file and launches the photo launcher on its Uri.
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

class CameraPickerAction(val filePicker: FilePicker, val builder: FilePicker.PickerBuilder) : () -> Unit {
    override fun invoke() {
        Logger.info(filePicker, "camera", LogCompletionLambda(builder))
        filePicker.createPicker(builder).checkPermissionsAndPick(arrayOf(android.Manifest.permission.CAMERA)) {
            it.prepareCaptureFile(false)
            it.capturedUri?.let{ uri ->
                filePicker.photoLauncher?.launch(uri)
            }
        }
    }
}
