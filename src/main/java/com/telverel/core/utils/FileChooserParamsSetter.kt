/*
 * Copies the web chooser's params and their accept types into the builder's shared picker state.
 */
package com.telverel.core.utils

import android.webkit.WebChromeClient

class FileChooserParamsSetter(
    val builder: FilePicker.PickerBuilder,
    val params: WebChromeClient.FileChooserParams
) : () -> Unit {
    override fun invoke() {
        builder.state.fileChooserParams = params
        builder.state.acceptTypes = params.acceptTypes
    }
}
