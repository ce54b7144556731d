/*
 * Receives an activity result and, depending on resultType, casts it and completes the owning
 * FilePicker through consumeState with the matching completion lambda.
 */
package com.telverel.core.utils

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import timber.log.Timber

internal class PickerResultCallback(
    private val owner: FilePicker,
    private val resultType: Int
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        // 0 expects a Boolean from taking a picture and 1 a List<Uri> from the photo or video
        // picker; any other value is treated as a document URI list. For example, resultType 1
        // with two Uris completes with both.
        when (resultType) {
            0 -> {
                val success = result as Boolean
                Timber.i("Completing take picture picker")
                owner.consumeState(CompleteBooleanLambda(success))
            }
            1 -> {
                val uris = result as List<Uri>
                Timber.i("Completing photo/video picker")
                owner.consumeState(CompleteMediaUrisLambda(uris))
            }
            else -> {
                val uris = result as List<Uri>
                Timber.i("Completing documents picker")
                owner.consumeState(CompleteDocumentUrisLambda(uris))
            }
        }
    }
}
