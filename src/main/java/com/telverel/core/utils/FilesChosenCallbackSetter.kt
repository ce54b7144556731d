/*
 * Stores the given files-chosen callback in the builder's shared picker state when invoked.
 */
package com.telverel.core.utils

import com.telverel.webcontainer.FilesChosenCallback

class FilesChosenCallbackSetter(
    val builder: FilePicker.PickerBuilder,
    val onFilesChosen: FilesChosenCallback
) : () -> Unit {

    override fun invoke() {
        builder.state.onFilesChosen = onFilesChosen
    }
}
