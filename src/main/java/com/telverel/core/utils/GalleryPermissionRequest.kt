package com.telverel.core.utils

import android.Manifest
import android.os.Build
import com.telverel.core.logging.Logger

/**
 * The "gallery" option: below Android 10 it asks for READ_EXTERNAL_STORAGE first; from Android 10
 * on the media picker opens directly.
 */
class GalleryPermissionRequest(val filePicker: FilePicker, val builder: FilePicker.PickerBuilder) : () -> Unit {
    override fun invoke() {
        Logger.info(filePicker, "gallery", LogResultLambda(builder))
        val picker = filePicker.createPicker(builder)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            filePicker.permissionRequester.requestPermissions(
                builder.state.context,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PermissionGrantedHandler(picker, LaunchMediaPickerLambda(filePicker))
            )
        } else {
            LaunchMediaPickerLambda(filePicker).invoke(builder.state)
        }
    }
}
