/*
 * Hands the stored URI list to the given picker state's completeWithFiles when invoked.
 */
package com.telverel.core.utils

import android.net.Uri

internal class CompleteUriListLambda(
    private val uris: List<Uri>
) : (FilePicker.PickerState) -> Unit {
    override fun invoke(state: FilePicker.PickerState) {
        state.completeWithFiles(uris)
    }
}
