/*
 * Used by PickerResultCallback for photo and video results: passes the stored URIs to
 * completeWithFiles.
 */
package com.telverel.core.utils

import android.net.Uri

internal class CompleteMediaUrisLambda(
    private val uris: List<Uri>
) : (FilePicker.PickerState) -> Unit {
    override fun invoke(state: FilePicker.PickerState) {
        state.completeWithFiles(uris)
    }
}
