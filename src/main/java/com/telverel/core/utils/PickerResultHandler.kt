/*
 * Receives activity results and completes the pending pick through FilePicker.consumeState. Type 0
 * expects a Boolean capture result, and any other type expects a list of Uris.
 */
package com.telverel.core.utils

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import timber.log.Timber

class PickerResultHandler(
    val type: Int,
    val picker: FilePicker
) : ActivityResultCallback<Any?>{

    override fun onActivityResult(result: Any?) {
        when(type){
            0 -> {
                // Each cast must match the output of the launcher's contract, or it throws.
                result as Boolean
                Timber.i("Completing take video picker")
                picker.consumeState(CompleteBooleanResultLambda(result))
            }
            else -> {
                result as List<Uri>
                Timber.i("Completing photo/video picker")
                picker.consumeState(CompleteUriListLambda(result))
            }
        }
    }
}
