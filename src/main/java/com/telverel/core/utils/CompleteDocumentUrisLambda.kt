/*
 * Used by PickerResultCallback for document results: hands the stored URI list to
 * completeWithFiles.
 */
package com.telverel.core.utils

import android.net.Uri

internal class CompleteDocumentUrisLambda(
    private val uris: List<Uri>
) : (FilePicker.PickerState) -> Unit {
    override fun invoke(state: FilePicker.PickerState) {
        state.completeWithFiles(uris)
    }
}
