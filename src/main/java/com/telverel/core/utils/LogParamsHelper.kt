/*
 * Writes the chooser's capture flag, mode and accept types into a nested parameters group of log
 * extras.
 */
package com.telverel.core.utils

import com.telverel.core.logging.Logger

object LogParamsHelper {
    fun addParameters(extras: Logger.ExtrasBuilder, state: FilePicker.PickerState?) {
        extras.addNested("parameters") {
            // With a null state or params, capture is logged as false.
            put("is_capture_enabled", state?.fileChooserParams?.isCaptureEnabled == true)
            put("picker_mode", state?.fileChooserParams?.mode)
            put("accepts", state?.acceptTypes?.toList())
        }
    }
}
